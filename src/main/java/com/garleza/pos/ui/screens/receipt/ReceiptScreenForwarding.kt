/*
 * Declares a private class with no constructor parameters, members or body.
 */
package com.garleza.pos.ui.screens.receipt

private class ReceiptScreenForwarding
