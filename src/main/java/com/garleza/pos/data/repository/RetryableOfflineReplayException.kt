/*
 * Signals a failed offline replay, with a message naming the job id to retry from.
 */
package com.garleza.pos.data.repository

class RetryableOfflineReplayException(failedJobId: String) :
    RuntimeException("Offline replay will retry from job $failedJobId")
