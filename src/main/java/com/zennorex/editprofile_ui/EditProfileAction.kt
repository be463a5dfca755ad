/*
 * One-off events EditProfileViewModel sends to its screen: one after sign-out, one after a
 * successful save.
 */
package com.zennorex.editprofile_ui

enum class EditProfileAction {
    ON_SIGNED_OUT,
    ON_PROFILE_EDITED,
}
