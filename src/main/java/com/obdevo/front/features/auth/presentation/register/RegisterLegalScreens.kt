/*
 * Shows one of two fixed legal texts as a scrollable page. RegisterLegalScreen maps the
 * RegisterLegalDocumentType to a hard-coded RegisterLegalDocument, then places a BrandHeader with
 * its title and subtitle and one CPGlassCard per section inside ObdeVoBackdrop. The caller's only
 * hook is onBack, which is passed to the header's back button; the screen keeps no state beyond
 * its scroll position.
 */
package com.obdevo.front.features.auth.presentation.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdevo.front.core.designsystem.components.BrandHeader
import com.obdevo.front.core.designsystem.components.CPGlassCard
import com.obdevo.front.core.designsystem.components.ObdeVoBackdrop
import com.obdevo.front.core.designsystem.theme.CPTheme

/**
 * onBack defaults to a no-op, so if a caller omits it the visible back button does nothing.
 */
@Composable
fun RegisterLegalScreen(
    documentType: RegisterLegalDocumentType,
    onBack: () -> Unit = {},
) {
    // The when is an expression with no else branch, so it must cover every
    // RegisterLegalDocumentType constant; a new constant will not compile until a branch is added
    // here. The document is rebuilt on every recomposition because it is not remembered.
    val document = when (documentType) {
        // Each section is a title-to-body Pair, and list order is display order. The Spanish
        // strings are written inline rather than read from resources.
        RegisterLegalDocumentType.TERMS -> RegisterLegalDocument(
            title = "Terminos y condiciones",
            subtitle = "Reglas basicas para usar Confirma Pagos de forma segura y clara.",
            sections = listOf(
                "Uso de la cuenta" to "Debes usar la app con informacion real, mantener tus credenciales bajo tu control y evitar accesos compartidos no autorizados.",
                "Responsabilidad del comercio" to "Cada comercio es responsable de validar sus cobros, revisar sus movimientos y custodiar los dispositivos vinculados a su cuenta.",
                "Disponibilidad del servicio" to "Hacemos lo posible por mantener el servicio activo, pero pueden existir mantenimientos, fallos de red o integraciones externas fuera de nuestro control.",
                "Notificaciones y datos operativos" to "La app puede procesar notificaciones bancarias, estados de dispositivos y actividad operativa con el fin de detectar y sincronizar pagos.",
                "Suspension o cierre" to "Podemos limitar el acceso ante uso indebido, fraude, incumplimiento de estas condiciones o riesgos para la seguridad del sistema.",
            ),
        )

        RegisterLegalDocumentType.PRIVACY -> RegisterLegalDocument(
            title = "Politica de privacidad",
            subtitle = "Resumen de como tratamos tus datos dentro de la aplicacion.",
            sections = listOf(
                "Datos que recolectamos" to "Podemos tratar tu nombre, correo, identificadores del dispositivo, eventos de sesion y datos operativos relacionados con la confirmacion de pagos.",
                "Finalidad del tratamiento" to "Usamos la informacion para crear tu cuenta, autenticarte, vincular dispositivos, mostrar movimientos, generar estadisticas y brindar soporte.",
                "Seguridad" to "Aplicamos controles tecnicos y operativos razonables para proteger tu informacion, aunque ningun sistema conectado a internet es totalmente infalible.",
                "Comparticion limitada" to "No compartimos tu informacion personal para fines ajenos al servicio. Solo puede haber tratamiento por proveedores tecnicos o por obligacion legal.",
                "Tus derechos" to "Puedes solicitar actualizacion de datos, soporte, revision de tu cuenta o iniciar procesos relacionados con privacidad y eliminacion desde la app.",
            ),
        )
    }

    ObdeVoBackdrop {
        // The padding comes after verticalScroll, so it sits inside the scrolling content and
        // moves with it. The remembered scroll state keeps the position across recompositions.
        // Adjacent children are 14dp apart.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CPTheme.spacing.screenHorizontal)
                .padding(top = 52.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            BrandHeader(
                title = document.title,
                subtitle = document.subtitle,
                showBackButton = true,
                onBackClick = onBack,
            )
            // Each Pair is destructured into its title and body, giving one card per entry: five
            // for either document. An empty list would leave only the header.
            document.sections.forEach { (sectionTitle, sectionBody) ->
                CPGlassCard {
                    RegisterLegalSectionContent(title = sectionTitle, body = sectionBody)
                }
            }
        }
    }
}
