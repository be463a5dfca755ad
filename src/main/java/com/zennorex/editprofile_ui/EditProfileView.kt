/*
 * Draws the profile editor from EditProfileUiState and passes every user action out through
 * callbacks; the only state it keeps itself is the uri of the pending camera file. A picture is
 * added through the SelectPicture dialog, where the camera or gallery launcher produces a uri
 * string for onPictureSelected. A picture is deleted through ConfirmDeletion, which carries the
 * tapped picture's index to onBeforeDeletingPicture. Gender and orientation are indexes into
 * string arrays that HorizontalPicker displays.
 */
package com.zennorex.editprofile_ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.zennorex.core_ui.components.HorizontalPicker
import java.io.File
import java.util.UUID

/**
 * The profile's pictures, bio, gender and orientation, with the picture source and delete confirmation dialogs.
 */
@Composable
fun EditProfileView(
    uiState: EditProfileUiState,
    onSignOutClick: () -> Unit,
    onPictureSelected: (String) -> Unit,
    onBeforeDeletingPicture: (Int) -> Unit,
    onSaveClick: () -> Unit,
    onBioChanged: (String) -> Unit,
    onGenderSelected: (Int) -> Unit,
    onOrientationSelected: (Int) -> Unit,
    onDismissDialog: () -> Unit,
    onShowSelectPicture: () -> Unit,
    onShowConfirmDeletePicture: (Int) -> Unit,
) {
    // The context supplies the cache directory and the package name for the camera file.
    val context = LocalContext.current
    // The camera writes into a file of the app's cache that FileProvider hands it; kept across recreation.
    var cameraPicture by rememberSaveable { mutableStateOf<String?>(null) }
    // TakePicture reports only whether a picture was saved, so the uri comes from cameraPicture,
    // which is set just before launch; a cancelled capture passes nothing on.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        cameraPicture?.takeIf { taken }?.let(onPictureSelected)
    }
    // GetContent returns null when the user picks nothing, and in that case nothing is passed on.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { onPictureSelected(it.toString()) }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.edit_profile), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            // Saving needs a loaded profile and no load or save in progress; updateProfile also
            // returns early when there is no profile.
            TextButton(onClick = onSaveClick, enabled = uiState.profile != null && !uiState.isLoading) {
                Text(stringResource(R.string.done))
            }
        }
        // The spinner shows both while the profile loads and while a save runs, since both set
        // isLoading.
        if (uiState.isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        }
        // A failed load and a failed save show the same error line, and the form stays editable in
        // both cases.
        if (uiState.error) {
            Text(stringResource(R.string.error), color = MaterialTheme.colors.error)
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The index given to the delete button is the picture's position in uiState.pictures,
            // the same list removePictureAt filters by position.
            uiState.pictures.forEachIndexed { index, picture ->
                Box(
                    Modifier
                        .size(width = 96.dp, height = 144.dp)
                        .clip(RoundedCornerShape(8.dp))
                ) {
                    // Pictures kept from the profile and pictures newly picked on the device are
                    // both shown from their uri.
                    AsyncImage(model = picture.uri, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                    // This button only opens the confirmation dialog; nothing is removed until
                    // Delete is pressed there.
                    IconButton(onClick = { onShowConfirmDeletePicture(index) }, modifier = Modifier.align(Alignment.TopEnd)) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.delete), tint = Color.White)
                    }
                }
            }
            // The tile after the pictures opens the picture source dialog.
            Image(
                painter = painterResource(com.zennorex.core_ui.R.drawable.ic_baseline_image_90),
                contentDescription = stringResource(R.string.upload),
                modifier = Modifier
                    .size(width = 96.dp, height = 144.dp)
                    .clickable(onClick = onShowSelectPicture)
                    .padding(24.dp),
            )
        }
        Text(stringResource(R.string.about_me), fontWeight = FontWeight.SemiBold)
        // Each keystroke goes to onBioChanged, and the field shows only what comes back in
        // uiState.bio.
        OutlinedTextField(
            value = uiState.bio,
            onValueChange = onBioChanged,
            placeholder = { Text(stringResource(R.string.write_something_interesting)) },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.gender), fontWeight = FontWeight.SemiBold)
        // genderIndex points into R.array.genders and holds -1 until the profile has loaded.
        HorizontalPicker(R.array.genders, uiState.genderIndex, onGenderSelected)
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.i_am_interested_in), fontWeight = FontWeight.SemiBold)
        // orientationIndex points into R.array.interests in the same way.
        HorizontalPicker(R.array.interests, uiState.orientationIndex, onOrientationSelected)
        Spacer(Modifier.size(24.dp))
        OutlinedButton(onClick = onSignOutClick, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.sign_out))
        }
    }
    // Dialogs are drawn after the Column, so they appear over the form, and only the one named in
    // uiState.dialog is shown. Binding the subject to dialog lets the ConfirmDeletion branch read
    // its index.
    when (val dialog = uiState.dialog) {
        EditProfileDialog.SelectPicture -> AlertDialog(
            onDismissRequest = onDismissDialog,
            title = { Text(stringResource(R.string.capture_from)) },
            text = {
                Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                    PictureSource(com.zennorex.core_ui.R.drawable.ic_baseline_photo_camera_90, stringResource(R.string.camera)) {
                        // Each capture gets a random file name so it does not overwrite an earlier
                        // one; mkdirs creates the pictures folder the first time.
                        val file = File(context.cacheDir, "pictures/${UUID.randomUUID()}.jpg").apply { parentFile?.mkdirs() }
                        // The authority is the package name followed by .fileprovider. It must
                        // match a FileProvider declared for the app with a path that covers this
                        // cache folder; otherwise getUriForFile throws.
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                        // The uri is stored before launch because the result callback does not
                        // receive it; rememberSaveable keeps it if the activity is recreated while
                        // the camera is open.
                        cameraPicture = uri.toString()
                        // The camera app writes the picture into the file behind this uri.
                        cameraLauncher.launch(uri)
                    }
                    PictureSource(com.zennorex.core_ui.R.drawable.ic_baseline_image_90, stringResource(R.string.photo)) {
                        // The gallery picker accepts any image type.
                        photoLauncher.launch("image/*")
                    }
                }
            },
            buttons = {
                TextButton(onClick = onDismissDialog, modifier = Modifier.padding(8.dp)) {
                    // Both Cancel and tapping outside the dialog go to onDismissDialog.
                    Text(stringResource(R.string.cancel))
                }
            },
        )
        is EditProfileDialog.ConfirmDeletion -> AlertDialog(
            onDismissRequest = onDismissDialog,
            title = { Text(stringResource(R.string.delete_confirmation_title)) },
            text = { Text(stringResource(R.string.delete_confirmation_body)) },
            confirmButton = {
                TextButton(onClick = { onBeforeDeletingPicture(dialog.index) }) { Text(stringResource(R.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = onDismissDialog) { Text(stringResource(R.string.cancel)) }
            },
        )
        // Because the when covers a sealed class, adding an EditProfileDialog subclass stops
        // compilation until it is handled here.
        EditProfileDialog.None -> Unit
    }
}

/**
 * An icon above a label, tappable as a whole; icon is a drawable resource id.
 */
@Composable
private fun PictureSource(icon: Int, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(48.dp))
        Text(label)
    }
}
