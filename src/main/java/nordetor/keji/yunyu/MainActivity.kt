/*
 * Sets up the app's one activity. It binds the timer to this activity and composes a splash image
 * that cross-fades into the app content. The content shows a plain background until settings load,
 * then onboarding or the navigation host, depending on the stored flag. After composing, it asks
 * for notification permission if it is missing. The whole of onCreate sits inside one trace
 * section.
 */
package nordetor.keji.yunyu

import android.os.Bundle
import android.os.Trace
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.navigation.AppNavHost
import nordetor.keji.yunyu.ui.screens.onboarding.OnboardingScreen
import nordetor.keji.yunyu.ui.theme.WaterTempTheme
import nordetor.keji.yunyu.ui.theme.pageBackgroundBrush
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Trace.beginSection("MainActivity.onCreate")
        enableEdgeToEdge()

        // This runs before setContent, so the timer already has this context when any screen is
        // first composed.
        TimerManager.bindContext(this)

        setContent {
            // These states drive the splash-to-content transition: the splash starts fully opaque
            // and the content starts invisible.
            var showSplash by remember { mutableStateOf(true) }
            var splashAlpha by remember { mutableStateOf(1f) }
            var contentAlpha by remember { mutableStateOf(0f) }

            // Keyed on Unit, this runs once per composition lifetime. At 3000 ms both alpha
            // targets flip, and each animation takes 500 ms. Waiting 500 ms more means the splash
            // is removed at about 3500 ms, just when its fade ends.
            LaunchedEffect(Unit) {
                delay(3000)
                splashAlpha = 0f
                contentAlpha = 1f
                delay(500)
                showSplash = false
            }

            val animatedSplashAlpha by animateFloatAsState(
                targetValue = splashAlpha,
                animationSpec = tween(durationMillis = 500),
                label = "splash"
            )
            val animatedContentAlpha by animateFloatAsState(
                targetValue = contentAlpha,
                animationSpec = tween(durationMillis = 500),
                label = "content"
            )

            if (showSplash) {
                Image(
                    painter = painterResource(id = R.drawable.splash),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().alpha(animatedSplashAlpha),
                    contentScale = ContentScale.Crop
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(animatedContentAlpha),
                contentAlignment = Alignment.TopStart
            ) {
                WaterTempTheme {
                    // Collecting as state recomposes this block on every settings change, so
                    // finishing onboarding switches straight to AppNavHost.
                    val appState by AppSettingsManager.settings.collectAsState()
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Until settings report loaded, only the page background is drawn, so no
                        // screen is chosen from values not yet read.
                        if (!appState.loaded) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(pageBackgroundBrush())
                            )
                        } else if (!appState.onboardingDone) {
                            OnboardingScreen()
                        } else {
                            AppNavHost()
                        }
                    }
                }
            }
        }

        // The permission check runs once per onCreate, right after setContent, so any request
        // appears while the splash is still showing.
        if (!NotificationManager.hasNotificationPermission(this)) {
            NotificationManager.requestPermission(this)
        }
        Trace.endSection()
    }
}
