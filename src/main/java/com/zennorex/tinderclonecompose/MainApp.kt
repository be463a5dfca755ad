/*
 * Sets up dependency injection for the process. Koin starts once on application creation with the
 * Application context and fourteen modules, grouped as data, domain and feature modules, and
 * onTerminate stops it.
 */
package com.zennorex.tinderclonecompose

import android.app.Application
import com.zennorex.auth_data.di.dataAuthModule
import com.zennorex.auth_domain.di.domainAuthModule
import com.zennorex.chat_ui.di.chatFeatureModule
import com.zennorex.editprofile_ui.di.editProfileFeatureModule
import com.zennorex.home_ui.di.homeFeatureModule
import com.zennorex.match_data.di.dataMatchModule
import com.zennorex.match_domain.di.domainMatchModule
import com.zennorex.message_data.di.dataMessageModule
import com.zennorex.message_domain.di.domainMessageModule
import com.zennorex.onboarding_ui.di.onboardingFeatureModule
import com.zennorex.picture_data.di.dataPictureModule
import com.zennorex.picture_domain.di.domainPictureModule
import com.zennorex.profile_data.di.profileDataModule
import com.zennorex.profile_domain.di.domainProfileModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Starts Koin with the app context and the modules of the older screens; the pitch app needs none of them.
 */
class MainApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin can be started only once per process; a second startKoin without stopKoin in
        // between throws.
        startKoin {
            // Registers the Application as the Android context that module definitions can
            // resolve.
            androidContext(this@MainApp)
            modules(
                dataAuthModule, domainAuthModule,
                profileDataModule, domainProfileModule,
                dataPictureModule, domainPictureModule,
                dataMatchModule, domainMatchModule,
                dataMessageModule, domainMessageModule,
                onboardingFeatureModule, homeFeatureModule, chatFeatureModule, editProfileFeatureModule,
            )
        }
    }

    /**
     * onTerminate is called only in emulated processes, not on real devices, so in practice Koin
     * lives until the process is killed.
     */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
