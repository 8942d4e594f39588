/*
 * Lists eight profile screens, from viewing and editing to deleting the account.
 */
package com.obdevo.front.app

enum class ProfileRoute {
    PROFILE, EDIT, CHANGE_PASSWORD, HELP_CENTER, CONTACT_US, PRIVACY_POLICY, DATA_TREATMENT_POLICY, DELETE_ACCOUNT
}
