package com.garleza.pos.printer

import java.io.IOException

/**
 * This class is file-private, so code elsewhere can only catch it as IOException.
 */
private class LocalNetworkAddressRequiredException : IOException()
