/*
 * Distinguishes the two support policy kinds: privacy and data treatment.
 */
package com.obdevo.front.features.support.presentation

enum class SupportPolicyType {
    PRIVACY,
    DATA_TREATMENT
}
