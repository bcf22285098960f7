/*
 * Shows a modal AlertDialog that collects a supervisor's username or badge, an override PIN and a
 * reason, with a confirm button labelled by the caller and a Cancel button. The dialog keeps no
 * state of its own. Each field shows the value passed in and reports every edit through its change
 * callback, so the caller must store the text and pass it back for typing to appear. The confirm
 * button only calls onApprove; checking what was entered is left to the caller.
 */
package com.garleza.pos.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Asks for a supervisor (username or badge), the override PIN and a reason. The caller's content
 * shows between the message and the fields; the fields are the caller's state.
 */
@Composable
fun SupervisorOverrideDialog(
    title: String,
    message: String,
    usernameOrBadge: String,
    onUsernameOrBadgeChange: (String) -> Unit,
    pin: String,
    onPinChange: (String) -> Unit,
    reason: String,
    onReasonChange: (String) -> Unit,
    requestLabel: String,
    onApprove: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same callback the Cancel
    // button uses.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The column scrolls, so the caller's content and the three fields stay reachable
                // on short screens or with the keyboard open.
                Text(message)
                content()
                OutlinedTextField(
                    value = usernameOrBadge,
                    onValueChange = onUsernameOrBadgeChange,
                    label = { Text("Supervisor username or badge") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // The PIN is shown as dots and asks for the numeric password keyboard. The masking
                // is only visual, so the value passed to onPinChange is plain text.
                OutlinedTextField(
                    value = pin,
                    onValueChange = onPinChange,
                    label = { Text("Override PIN") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    label = { Text("Reason") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            Button(onClick = onApprove) { Text(requestLabel) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    )
}
