/*
 * Decides what the whole app shows, and picks between a signed-out flow and a signed-in area by
 * whether an auth token is held. Navigation is a set of route values kept in rememberSaveable
 * state and switched from callbacks. On entry, an effect sets up TokenStore and ThemeStore and
 * copies the stored token into state. A second effect starts or stops PaymentSyncForegroundService
 * whenever that token changes. When signed in, profileRoute comes first: any value other than
 * PROFILE covers the shell. Otherwise MainShell shows either the statistics detail or the selected
 * tab with its bottom bar.
 */
package com.obdevo.front.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obdevo.front.core.designsystem.components.BottomNavBar
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.components.HomeTab
import com.obdevo.front.core.designsystem.theme.CPTheme
import com.obdevo.front.core.designsystem.theme.ObdeVoTheme
import com.obdevo.front.core.designsystem.theme.ThemeStore
import com.obdevo.front.core.network.TokenStore
import com.obdevo.front.features.auth.presentation.login.LoginScreen
import com.obdevo.front.features.auth.presentation.recovery.ForgotPasswordScreen
import com.obdevo.front.features.auth.presentation.recovery.ResetPasswordScreen
import com.obdevo.front.features.auth.presentation.recovery.VerifyCodeScreen
import com.obdevo.front.features.auth.presentation.register.RegisterLegalDocumentType
import com.obdevo.front.features.auth.presentation.register.RegisterLegalScreen
import com.obdevo.front.features.auth.presentation.register.RegisterScreen
import com.obdevo.front.features.devices.presentation.DeviceHeartbeatEffect
import com.obdevo.front.features.devices.presentation.DevicesScreen
import com.obdevo.front.features.home.presentation.HomeTabContent
import com.obdevo.front.features.movements.presentation.MovementsScreen
import com.obdevo.front.features.notifications.service.PaymentSyncForegroundService
import com.obdevo.front.features.profile.presentation.ChangePasswordScreen
import com.obdevo.front.features.profile.presentation.EditProfileScreen
import com.obdevo.front.features.profile.presentation.ProfileScreen
import com.obdevo.front.features.statistics.presentation.StatisticsScreen
import com.obdevo.front.features.support.presentation.SupportPolicyType
import com.obdevo.front.features.support.presentation.ContactUsScreen
import com.obdevo.front.features.support.presentation.DeleteAccountScreen
import com.obdevo.front.features.support.presentation.HelpCenterScreen
import com.obdevo.front.features.support.presentation.PolicyScreen

@Composable
fun ObdeVoApp() {
    // This context keys the setup effect and is passed to every service start and stop call. It is
    // the application context, so it stays the same across recompositions and the setup effect is
    // not relaunched.
    val appContext = LocalContext.current.applicationContext
    // collectAsState() with no initial value needs a StateFlow, so a theme change recomposes
    // ObdeVoTheme below with the new mode.
    val themeMode by ThemeStore.themeMode.collectAsState()
    var currentRoute by rememberSaveable { mutableStateOf(AuthRoute.LOGIN) }
    // Null means signed out. It starts null, so the first frame shows the auth branch until the
    // setup effect copies TokenStore.token; if a token was stored, the UI then switches to the
    // signed-in branch.
    var authToken by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedTab by rememberSaveable { mutableStateOf(HomeTab.Inicio) }
    // Only STATISTICS changes what MainShell draws. NONE shows the tabs.
    var mainDetailRoute by rememberSaveable { mutableStateOf(MainDetailRoute.NONE) }
    // PROFILE means "show MainShell". Every other value replaces the whole screen, bottom bar
    // included.
    var profileRoute by rememberSaveable { mutableStateOf(ProfileRoute.PROFILE) }
    // Support screens only check whether this equals HELP_CENTER. Any other value sends their back
    // action to PROFILE.
    var profileBackRoute by rememberSaveable { mutableStateOf(ProfileRoute.PROFILE) }

    // TokenStore is set up before TokenStore.token is read. Reading it first could miss a stored
    // token.
    LaunchedEffect(appContext) {
        TokenStore.init(appContext)
        ThemeStore.init(appContext)
        authToken = TokenStore.token
    }

    // This runs on every change of authToken. On the first frame the token is null, so stop is
    // called once before the stored token is loaded.
    LaunchedEffect(authToken) {
        if (authToken.isNullOrBlank()) {
            PaymentSyncForegroundService.stop(appContext)
        } else {
            PaymentSyncForegroundService.start(appContext)
        }
    }

    ObdeVoTheme(themeMode = themeMode) {
        if (authToken != null) {
            // The heartbeat is only composed in the signed-in branch, so setting authToken to null
            // removes it from composition.
            DeviceHeartbeatEffect()
            when (profileRoute) {
                // Edit and change-password both return to PROFILE whether the user backs out or
                // finishes.
                ProfileRoute.EDIT -> EditProfileScreen(
                    onBack = { profileRoute = ProfileRoute.PROFILE },
                    onSaved = { profileRoute = ProfileRoute.PROFILE },
                )
                ProfileRoute.CHANGE_PASSWORD -> ChangePasswordScreen(
                    onBack = { profileRoute = ProfileRoute.PROFILE },
                    onDone = { profileRoute = ProfileRoute.PROFILE },
                )
                // Each link out of the help center first records HELP_CENTER as the back route,
                // then switches screens. That way the linked screen returns here and not to the
                // shell.
                ProfileRoute.HELP_CENTER -> HelpCenterScreen(
                    onBack = { profileRoute = ProfileRoute.PROFILE },
                    onContactUs = {
                        profileBackRoute = ProfileRoute.HELP_CENTER
                        profileRoute = ProfileRoute.CONTACT_US
                    },
                    onPrivacyPolicy = {
                        profileBackRoute = ProfileRoute.HELP_CENTER
                        profileRoute = ProfileRoute.PRIVACY_POLICY
                    },
                    onDataTreatmentPolicy = {
                        profileBackRoute = ProfileRoute.HELP_CENTER
                        profileRoute = ProfileRoute.DATA_TREATMENT_POLICY
                    },
                    onDeleteAccount = {
                        profileBackRoute = ProfileRoute.HELP_CENTER
                        profileRoute = ProfileRoute.DELETE_ACCOUNT
                    },
                )
                // The back target comes from profileBackRoute. Example: Cuenta tab → contact us
                // sets it to PROFILE, so back reopens the shell. Help center → contact us sets
                // HELP_CENTER, so back reopens the help center.
                ProfileRoute.CONTACT_US -> ContactUsScreen(
                    onBack = {
                        profileRoute = if (profileBackRoute == ProfileRoute.HELP_CENTER) {
                            ProfileRoute.HELP_CENTER
                        } else {
                            ProfileRoute.PROFILE
                        }
                    },
                )
                // Privacy and data-treatment reuse PolicyScreen and differ only in type. They
                // resolve back the same way as contact us.
                ProfileRoute.PRIVACY_POLICY -> PolicyScreen(
                    type = SupportPolicyType.PRIVACY,
                    onBack = {
                        profileRoute = if (profileBackRoute == ProfileRoute.HELP_CENTER) {
                            ProfileRoute.HELP_CENTER
                        } else {
                            ProfileRoute.PROFILE
                        }
                    },
                )
                ProfileRoute.DATA_TREATMENT_POLICY -> PolicyScreen(
                    type = SupportPolicyType.DATA_TREATMENT,
                    onBack = {
                        profileRoute = if (profileBackRoute == ProfileRoute.HELP_CENTER) {
                            ProfileRoute.HELP_CENTER
                        } else {
                            ProfileRoute.PROFILE
                        }
                    },
                )
                // Delete account follows the same back rule. The help center is the only place in
                // this file that routes here.
                ProfileRoute.DELETE_ACCOUNT -> DeleteAccountScreen(
                    onBack = {
                        profileRoute = if (profileBackRoute == ProfileRoute.HELP_CENTER) {
                            ProfileRoute.HELP_CENTER
                        } else {
                            ProfileRoute.PROFILE
                        }
                    },
                )
                // selectedTab and mainDetailRoute live here, not in MainShell, so they survive
                // trips to profile routes. Example: Cuenta → edit → back lands on Cuenta again.
                // Logout clears the stored token and stops the service directly. It also sets
                // authToken to null and resets currentRoute, tab, detail and profile route, so the
                // next sign-in starts at Inicio.
                ProfileRoute.PROFILE -> MainShell(
                    detailRoute = mainDetailRoute,
                    onCloseDetail = { mainDetailRoute = MainDetailRoute.NONE },
                    selectedTab = selectedTab,
                    onTabSelected = { tab -> selectedTab = tab },
                    onOpenStatistics = { mainDetailRoute = MainDetailRoute.STATISTICS },
                    onNavigateToEdit = { profileRoute = ProfileRoute.EDIT },
                    onNavigateToChangePassword = { profileRoute = ProfileRoute.CHANGE_PASSWORD },
                    onNavigateToHelpCenter = {
                        profileBackRoute = ProfileRoute.PROFILE
                        profileRoute = ProfileRoute.HELP_CENTER
                    },
                    onNavigateToContactUs = {
                        profileBackRoute = ProfileRoute.PROFILE
                        profileRoute = ProfileRoute.CONTACT_US
                    },
                    onLogout = {
                        TokenStore.clear()
                        PaymentSyncForegroundService.stop(appContext)
                        authToken = null
                        currentRoute = AuthRoute.LOGIN
                        selectedTab = HomeTab.Inicio
                        mainDetailRoute = MainDetailRoute.NONE
                        profileRoute = ProfileRoute.PROFILE
                    },
                )
            }
        } else {
            // Sign-in from login or register only sets authToken. currentRoute keeps its value
            // until logout sets it back to LOGIN.
            when (currentRoute) {
                AuthRoute.LOGIN -> LoginScreen(
                    onLoginSuccess = { token ->
                        authToken = token
                    },
                    onNavigateToRegister = { currentRoute = AuthRoute.REGISTER },
                    onNavigateToForgotPassword = { currentRoute = AuthRoute.FORGOT_PASSWORD },
                )
                AuthRoute.REGISTER -> RegisterScreen(
                    onBackClick = { currentRoute = AuthRoute.LOGIN },
                    onRegisterSuccess = { token ->
                        authToken = token
                    },
                    onOpenTerms = { currentRoute = AuthRoute.REGISTER_TERMS },
                    onOpenPrivacy = { currentRoute = AuthRoute.REGISTER_PRIVACY },
                    onLoginClick = { currentRoute = AuthRoute.LOGIN },
                )
                // Both legal documents return to REGISTER, not LOGIN, so the user goes back to the
                // sign-up form they came from.
                AuthRoute.REGISTER_TERMS -> RegisterLegalScreen(
                    documentType = RegisterLegalDocumentType.TERMS,
                    onBack = { currentRoute = AuthRoute.REGISTER },
                )
                AuthRoute.REGISTER_PRIVACY -> RegisterLegalScreen(
                    documentType = RegisterLegalDocumentType.PRIVACY,
                    onBack = { currentRoute = AuthRoute.REGISTER },
                )
                // Recovery runs FORGOT_PASSWORD → VERIFY_CODE → RESET_PASSWORD → LOGIN. Each back
                // step goes one stage earlier.
                AuthRoute.FORGOT_PASSWORD -> ForgotPasswordScreen(
                    onBack = { currentRoute = AuthRoute.LOGIN },
                    onCodeRequested = { currentRoute = AuthRoute.VERIFY_CODE },
                )
                // Changing the email goes back to the request screen rather than staying here, so
                // a new code is asked for from FORGOT_PASSWORD.
                AuthRoute.VERIFY_CODE -> VerifyCodeScreen(
                    onBack = { currentRoute = AuthRoute.FORGOT_PASSWORD },
                    onChangeEmail = { currentRoute = AuthRoute.FORGOT_PASSWORD },
                    onCodeVerified = { currentRoute = AuthRoute.RESET_PASSWORD },
                )
                // Finishing a reset returns to LOGIN with no token set, so the user still has to
                // sign in.
                AuthRoute.RESET_PASSWORD -> ResetPasswordScreen(
                    onBack = { currentRoute = AuthRoute.VERIFY_CODE },
                    onResetFinished = { currentRoute = AuthRoute.LOGIN },
                )
            }
        }
    }
}

/**
 * Lays out the signed-in area. The statistics detail takes the full screen with no bottom bar.
 * Otherwise it shows the selected tab's content with BottomNavBar drawn on top at the bottom edge.
 * The tab and detail state are owned by the caller and changed only through its callbacks.
 */
@Composable
private fun MainShell(
    detailRoute: MainDetailRoute,
    onCloseDetail: () -> Unit,
    selectedTab: HomeTab,
    onTabSelected: (HomeTab) -> Unit,
    onOpenStatistics: () -> Unit,
    onNavigateToEdit: () -> Unit,
    onNavigateToChangePassword: () -> Unit,
    onNavigateToHelpCenter: () -> Unit,
    onNavigateToContactUs: () -> Unit,
    onLogout: () -> Unit,
) {
    // The early return skips the tabs and bar entirely while the detail is open. onCloseDetail
    // brings them back with the same tab selected.
    if (detailRoute == MainDetailRoute.STATISTICS) {
        StatisticsScreen(onBack = onCloseDetail)
        return
    }

    // The content box fills the whole area and the bar is drawn after it, so the bar overlays the
    // content and does not push it up.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize()) {
            when (selectedTab) {
                // The home screen's devices shortcut reuses onTabSelected. It switches tabs
                // instead of opening a detail route, so the bottom bar highlights Dispositivos.
                HomeTab.Inicio -> HomeTabContent(
                    onOpenStatistics = onOpenStatistics,
                    onOpenDevices = { onTabSelected(HomeTab.Dispositivos) },
                )
                HomeTab.Movimientos -> MovementsScreen()
                HomeTab.Dispositivos -> DevicesScreen()
                // The account tab only forwards the caller's callbacks. Every profile-level screen
                // change happens in ObdeVoApp's state.
                HomeTab.Cuenta -> ProfileScreen(
                    onNavigateToEdit = onNavigateToEdit,
                    onNavigateToChangePassword = onNavigateToChangePassword,
                    onNavigateToHelpCenter = onNavigateToHelpCenter,
                    onNavigateToContactUs = onNavigateToContactUs,
                    onLogout = onLogout,
                )
            }
        }

        BottomNavBar(
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Draws a centered title with a muted subtitle under it, on the app backdrop. Both are pushed 80dp
 * down from the top with 24dp side padding.
 */
@Composable
private fun PlaceholderTab(title: String, subtitle: String) {
    ObdeVoBackdrop {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 24.dp, top = 80.dp, end = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Text colors come from CPTheme rather than MaterialTheme, while the type sizes come
            // from MaterialTheme.typography.
            Text(
                text = title,
                color = CPTheme.colors.text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = subtitle,
                color = CPTheme.colors.textMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
