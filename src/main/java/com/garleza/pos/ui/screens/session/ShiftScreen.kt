/*
 * Builds the shift screen, which shows a summary card and actions, then either an opening form or
 * a closing form depending on whether the view model's state holds a session. The closing form
 * gets the shared pending-approval flag, and when that flag is true a supervisor dialog is shown
 * over the list. The dialog's approve path sends the counted cash, the supervisor input and a
 * variance summary to the view model. Both approve and dismiss clear the override fields.
 */
package com.garleza.pos.ui.screens.session

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.garleza.pos.ui.common.SupervisorOverrideDialog
import com.garleza.pos.ui.common.toMoneyOrNull
import java.math.BigDecimal

@Composable
fun ShiftScreen(
  navController: NavHostController,
  screenModel: ShiftViewModel = viewModel()
) {
  // The forms below take these holders, so they read and write the same state.
  val uiState = screenModel.uiState.collectAsState()
  val openingFloat = rememberSaveable(init = openingFloatInitializer)
  val closingCash = rememberSaveable(init = closingCashInitializer)
  // Plain remember, unlike the saveable holders, so a recreated activity starts with this false
  // and the dialog closed.
  val pendingVarianceApproval = remember { mutableStateOf(false) }
  var supervisorQuery by rememberSaveable(init = supervisorQueryInitializer)
  var supervisorPin by rememberSaveable(init = supervisorPinInitializer)
  val overrideReason = rememberSaveable(init = overrideReasonInitializer)

  // Clearing the flag hides the dialog on the next recomposition, and the reason goes back to its
  // fixed default text.
  fun resetOverrideState() {
    pendingVarianceApproval.value = false
    supervisorQuery = ""
    supervisorPin = ""
    overrideReason.value = "Close shift variance"
  }

  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    contentPadding = PaddingValues(16.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp)
  ) {
    item { ShiftSummaryCard(uiState = uiState) }
    item { ShiftActionsRow(uiState = uiState, navController = navController) }

    // A null session means no shift is open, so only the opening form is offered.
    if (uiState.value.session == null) {
      item { OpenShiftForm(openingFloat = openingFloat, screenModel, uiState) }
    } else {
      item {
        CloseShiftForm(
          uiState = uiState,
          closingCash = closingCash,
          screenModel = screenModel,
          overrideReason = overrideReason,
          pendingVarianceApproval = pendingVarianceApproval
        )
      }
    }
  }

  if (pendingVarianceApproval.value) {
    // An unparseable count falls back to zero, so the variance then equals minus the expected
    // cash.
    val expectedCash = uiState.value.session?.expectedCash ?: java.math.BigDecimal.ZERO
    val countedCash = closingCash.value.toMoneyOrNull() ?: java.math.BigDecimal.ZERO
    // For example, expected 100.00 and counted "95.50" give -4.50, sent as
    // "expected:100.00|counted:95.50|variance:-4.50".
    val variance = countedCash.subtract(expectedCash)
    SupervisorOverrideDialog(
      title = "Supervisor Approval Required",
      message = "A non-zero close variance requires supervisor approval before the shift can be closed.",
      usernameOrBadge = supervisorQuery,
      onUsernameOrBadgeChange = { supervisorQuery = it },
      pin = supervisorPin,
      onPinChange = { supervisorPin = it },
      reason = overrideReason.value,
      onReasonChange = { overrideReason.value = it },
      requestLabel = "Approve close",
      onApprove = {
        // Evidence records the expected, counted and variance amounts for the approval
        screenModel.closeSessionWithSupervisorApproval(
          closingCash = closingCash.value,
          supervisorQuery = supervisorQuery,
          pin = supervisorPin,
          reason = overrideReason.value,
          basketSnapshot = "expected:${expectedCash.toPlainString()}|counted:${countedCash.toPlainString()}|variance:${variance.toPlainString()}"
        )
        resetOverrideState()
      },
      onDismiss = ::resetOverrideState
    )
  }
}
