/*
 * Lists the screens of the login, registration and password-reset flows.
 */
package com.obdevo.front.app

internal enum class AuthRoute {
    LOGIN,
    REGISTER,
    REGISTER_TERMS,
    REGISTER_PRIVACY,
    FORGOT_PASSWORD,
    VERIFY_CODE,
    RESET_PASSWORD,
}
