package com.zennorex.core_firebase.extensions

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.tasks.await

/**
 * Suspends until the task completes; its failure is thrown.
 */
suspend fun <T> Task<T>.getTaskResult(): T = await()
