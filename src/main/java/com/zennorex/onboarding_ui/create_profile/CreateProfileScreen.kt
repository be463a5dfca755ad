package com.zennorex.onboarding_ui.create_profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.zennorex.core_ui.components.HorizontalPicker
import com.zennorex.onboarding_ui.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

@Composable
fun CreateProfileScreen(
    onNavigateToHome: () -> Unit,
    viewModel: CreateProfileViewModel = koinViewModel(),
    signInClient: GoogleSignInClient = koinInject(),
) {
    val uiState by viewModel.uiState.collectAsState()
    var pickingDate by remember { mutableStateOf(false) }
    val signUpLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.signUp(it)
    }
    LaunchedEffect(Unit) {
        viewModel.signedUp.collect { onNavigateToHome() }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text(stringResource(R.string.create_profile), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.personal_information), fontWeight = FontWeight.SemiBold)
        OutlinedTextField(
            value = uiState.name,
            onValueChange = viewModel::setName,
            label = { Text(stringResource(R.string.enter_your_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.birth_date), fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = { pickingDate = true }) {
            Text(uiState.birthDate?.toString() ?: stringResource(R.string.pick_a_date))
        }
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.gender), fontWeight = FontWeight.SemiBold)
        HorizontalPicker(R.array.genders, uiState.genderIndex, viewModel::setGenderIndex)
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.i_am_interested_in), fontWeight = FontWeight.SemiBold)
        HorizontalPicker(R.array.interests, uiState.orientationIndex, viewModel::setOrientationIndex)
        Spacer(Modifier.size(16.dp))
        Text(stringResource(R.string.about_me), fontWeight = FontWeight.SemiBold)
        OutlinedTextField(
            value = uiState.bio,
            onValueChange = viewModel::setBio,
            placeholder = { Text(stringResource(R.string.write_something_interesting)) },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.size(24.dp))
        if (uiState.isLoading) {
            CircularProgressIndicator()
        } else {
            Button(
                onClick = { signUpLauncher.launch(signInClient.signInIntent) },
                enabled = uiState.isComplete,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Image(painterResource(R.drawable.google_logo_48), contentDescription = null, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(12.dp))
                Text(stringResource(R.string.sign_up_with_google))
            }
        }
        if (uiState.error) {
            Text(stringResource(R.string.sign_up_error), color = MaterialTheme.colors.error)
        }
    }
    if (pickingDate) {
        BirthDateDialog(
            onDatePicked = {
                viewModel.setBirthDate(it)
                pickingDate = false
            },
            onDismiss = { pickingDate = false },
        )
    }
}

/** A date picker that opens on typing the date in, as birth dates lie years back. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BirthDateDialog(onDatePicked: (LocalDate) -> Unit, onDismiss: () -> Unit) {
    val state = rememberDatePickerState(initialDisplayMode = DisplayMode.Input)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { onDatePicked(Instant.ofEpochMilli(it).atOffset(ZoneOffset.UTC).toLocalDate()) }
                },
                enabled = state.selectedDateMillis != null,
            ) {
                Text(stringResource(android.R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(com.zennorex.core_ui.R.string.cancel))
            }
        },
    ) {
        DatePicker(state)
    }
}
