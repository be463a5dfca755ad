/*
 * Four states a shared backing load can be in.
 */
package com.zennorex.home_ui.pitch

enum class SharedBackingStatus { Loading, Loaded, Partial, Error }
