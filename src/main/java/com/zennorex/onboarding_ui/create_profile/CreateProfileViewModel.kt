package com.zennorex.onboarding_ui.create_profile

import androidx.activity.result.ActivityResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zennorex.auth_domain.usecases.SignUpUseCase
import com.zennorex.onboarding_ui.extensions.toProviderAccount
import com.zennorex.profile_domain.model.Profile
import com.zennorex.profile_domain.usecases.UpdateProfileUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * The sign-up form. Gender and orientation are indexes into the genders and interests arrays, -1 while none is
 * picked; the form is complete with a name, a birth date and both picked.
 */
data class CreateProfileUiState(
    val name: String = "",
    val birthDate: LocalDate? = null,
    val genderIndex: Int = -1,
    val orientationIndex: Int = -1,
    val bio: String = "",
    val isLoading: Boolean = false,
    val error: Boolean = false,
) {
    val isComplete: Boolean
        get() = name.isNotBlank() && birthDate != null && genderIndex >= 0 && orientationIndex >= 0
}

class CreateProfileViewModel(
    private val signUpUseCase: SignUpUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreateProfileUiState())
    val uiState: StateFlow<CreateProfileUiState> = _uiState.asStateFlow()

    private val _signedUp = Channel<Unit>()
    val signedUp: Flow<Unit> = _signedUp.receiveAsFlow()

    fun setName(name: String) = _uiState.update { it.copy(name = name) }

    fun setBirthDate(birthDate: LocalDate) = _uiState.update { it.copy(birthDate = birthDate) }

    fun setGenderIndex(index: Int) = _uiState.update { it.copy(genderIndex = index) }

    fun setOrientationIndex(index: Int) = _uiState.update { it.copy(orientationIndex = index) }

    fun setBio(bio: String) = _uiState.update { it.copy(bio = bio) }

    /**
     * Signs up with the Google account the chooser handed back, then saves the form as the new user's profile.
     */
    fun signUp(activityResult: ActivityResult) = viewModelScope.launch {
        val form = _uiState.value
        _uiState.update { it.copy(isLoading = true, error = false) }
        val result = runCatching { activityResult.toProviderAccount() }
            .mapCatching { account -> signUpUseCase(account).getOrThrow() }
            .mapCatching {
                val profile = Profile("", form.name.trim(), form.birthDate!!, form.bio, form.genderIndex, form.orientationIndex)
                updateProfileUseCase(profile).getOrThrow()
            }
        _uiState.update { it.copy(isLoading = false, error = result.isFailure) }
        if (result.isSuccess) {
            _signedUp.send(Unit)
        }
    }
}
