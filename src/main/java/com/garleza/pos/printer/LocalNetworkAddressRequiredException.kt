package com.garleza.pos.printer

import java.io.IOException

/**
 * Thrown when a network printer host resolves to no private local-network address.
 */
internal class LocalNetworkAddressRequiredException : IOException()
