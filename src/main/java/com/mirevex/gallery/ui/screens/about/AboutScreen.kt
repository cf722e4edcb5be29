/*
 * Renders an about screen driven by the view model's collected `uiState`: a spinner while loading,
 * an error message with a retry button, or the artist profile. The profile view shows a logo with
 * a hidden rapid-tap counter, a remote or bundled photo, a locale-aware name and bio, and social
 * icons that open links through `ACTION_VIEW` intents. It also shows a newsletter signup card and
 * a language picker. Data flows one way: state comes down from `uiState`, and user actions go back
 * up through `loadProfile`, the newsletter handlers and `setLocale`. The tap counter lives in
 * remembered state holders that a `LaunchedEffect` clears five seconds after the secret fires.
 */
package com.mirevex.gallery.ui.screens.about

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold
import kotlinx.coroutines.delay

/**
 * Top-level screen composable; `onSecretTap` defaults to a no-op, so callers that don't care about
 * the hidden gesture can omit it, and the view model comes from Hilt unless a caller passes one
 * in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onBackClick: () -> Unit,
    onSecretTap: () -> Unit = {},
    viewModel: AboutViewModel = hiltViewModel(),
) {
    // Each new emission from the view model's state flow triggers a recomposition, and the `when`
    // below picks which branch to draw from that snapshot.
    val uiState by viewModel.uiState.collectAsState()

    // ten quick taps on the logo trigger onSecretTap
    val tapCount = remember { mutableIntStateOf(0) }
    // Starting at 0L makes the first tap's gap huge, so it always takes the reset branch and
    // counts as tap 1.
    val lastTapTime = remember { mutableLongStateOf(0L) }
    // Acts as a lockout: while it is true the logo click handler ignores taps entirely.
    val secretFired = remember { mutableStateOf(false) }

    // Keyed on the flag, so the effect restarts whenever it flips; on true it waits five seconds
    // and clears all three holders, and the relaunch on false does nothing.
    LaunchedEffect(secretFired.value) {
        if (secretFired.value) {
            delay(5_000L)
            secretFired.value = false
            tapCount.intValue = 0
            lastTapTime.longValue = 0L
        }
    }

    // Only the first configured locale's language is checked, so any Chinese variant (for example
    // `zh-TW` or `zh-CN`) selects the Chinese name and bio.
    val isZh = LocalConfiguration.current.locales[0].language == "zh"
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.about_title)) },
                navigationIcon = { AboutBackButton(onBackClick) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
    ) { paddingValues ->
        when {
            // Branch order sets precedence: loading wins over an error, and an error wins over a
            // loaded profile; if none of the three holds, the content area stays empty.
            uiState.isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = gold)
                }
            }
            uiState.error != null -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        Text(
                            text = uiState.error ?: stringResource(R.string.error),
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                        // Retry just re-invokes `loadProfile`; the screen returns to the spinner
                        // or the profile only through later `uiState` emissions.
                        TextButton(onClick = { viewModel.loadProfile() }) {
                            Text(stringResource(R.string.retry))
                        }
                    }
                }
            }
            uiState.profile != null -> {
                val profile = uiState.profile!!
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // `indication = null` with its own interaction source means a tap on the logo
                    // shows no ripple.
                    Image(
                        painter = painterResource(R.drawable.studio_logo),
                        contentDescription = "Studio Logo",
                        modifier = Modifier
                            .size(160.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) {
                                if (!secretFired.value) {
                                    val now = System.currentTimeMillis()
                                    // The gap is measured from the previous tap, not the first
                                    // one. Taps at 1000, 1300 and 1700 ms count 1, 2, 3; a tap at
                                    // 2300 ms (600 ms later) resets the count to 1. A streak can
                                    // run arbitrarily long as long as each gap stays at or under
                                    // 500 ms.
                                    tapCount.intValue = if (now - lastTapTime.longValue > 500L) 1 else tapCount.intValue + 1
                                    lastTapTime.longValue = now
                                    // On the tenth tap the count resets right away, but
                                    // `lastTapTime` keeps its value until the effect clears it.
                                    // The callback runs once per lockout window.
                                    if (tapCount.intValue >= 10) {
                                        secretFired.value = true
                                        tapCount.intValue = 0
                                        onSecretTap()
                                    }
                                }
                            },
                    )
                    Spacer(Modifier.height(24.dp))

                    // A null or blank URL falls back to the bundled photo, which is drawn larger
                    // (280dp) in a rounded rectangle rather than the 200dp circle used for the
                    // remote image.
                    if (!profile.profileImageUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(profile.profileImageUrl)
                                .crossfade(true)
                                .build(),
                            contentDescription = profile.name,
                            modifier = Modifier
                                .size(200.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Image(
                            painter = painterResource(R.drawable.artist_photo),
                            contentDescription = profile.name,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(280.dp)
                                .clip(RoundedCornerShape(12.dp)),
                        )
                    }
                    Spacer(Modifier.height(24.dp))

                    // Uses the Chinese name only when the UI language is Chinese and `nameZh` is
                    // non-blank; otherwise it uses `name`.
                    val displayName = if (isZh && !profile.nameZh.isNullOrBlank()) profile.nameZh!! else profile.name
                    Text(
                        text = displayName,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Light,
                        textAlign = TextAlign.Center,
                    )

                    // The row appears when at least one link is present; the gap between the icons
                    // is added only when both are.
                    if (!profile.instagramUrl.isNullOrBlank() || !profile.facebookUrl.isNullOrBlank()) {
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                            if (!profile.instagramUrl.isNullOrBlank()) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_instagram),
                                    contentDescription = "Instagram",
                                    modifier = Modifier
                                        .size(32.dp)
                                        .clickable {
                                            // The stored URL string is parsed as-is, and
                                            // `ACTION_VIEW` leaves it to the system to choose
                                            // which app opens it.
                                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(profile.instagramUrl)))
                                        },
                                    tint = Color(0xFFE4405F),
                                )
                            }
                            if (!profile.instagramUrl.isNullOrBlank() && !profile.facebookUrl.isNullOrBlank()) {
                                Spacer(Modifier.width(24.dp))
                            }
                            if (!profile.facebookUrl.isNullOrBlank()) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_facebook),
                                    contentDescription = "Facebook",
                                    modifier = Modifier
                                        .size(32.dp)
                                        .clickable {
                                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(profile.facebookUrl)))
                                        },
                                    tint = Color(0xFF1877F2),
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(32.dp))

                    // Fallback chain: `bioZh` under a Chinese locale if non-blank, then `bio`,
                    // then an empty string. A blank result hides the whole bio section.
                    val bioText = if (isZh && !profile.bioZh.isNullOrBlank()) profile.bioZh!! else (profile.bio ?: "")
                    if (bioText.isNotBlank()) {
                        // first line is the title, everything after it the body
                        val lines = bioText.split("\n", limit = 2)
                        val title = lines.firstOrNull()?.trim().orEmpty()
                        val body = lines.getOrElse(1) { "" }.trim()
                        if (title.isNotBlank()) {
                            Text(
                                text = title,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Light,
                                letterSpacing = 1.sp,
                                textAlign = TextAlign.Center,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            Spacer(Modifier.height(24.dp))
                        }
                        if (body.isNotBlank()) {
                            Text(
                                text = body,
                                modifier = Modifier.fillMaxWidth(),
                                style = MaterialTheme.typography.bodyLarge,
                                textAlign = TextAlign.Justify,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.6,
                            )
                        }
                    }

                    Spacer(Modifier.height(32.dp))

                    // Remembering the handlers keyed on the view model keeps the same instances
                    // across recompositions, so a new lambda isn't passed down on every state
                    // change.
                    NewsletterSignupCard(
                        email = uiState.newsletterEmail,
                        status = uiState.newsletterStatus,
                        onEmailChange = remember(viewModel) { NewsletterEmailChangeHandler(viewModel) },
                        onSubmit = remember(viewModel) { SubmitNewsletterHandler(viewModel) },
                    )

                    Spacer(Modifier.height(32.dp))

                    // The method reference passes the chosen code string straight to `setLocale`;
                    // the picker learns about the change only when `currentLocale` comes back in
                    // `uiState`.
                    LanguagePicker(current = uiState.currentLocale, onSelect = viewModel::setLocale)

                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    }
}

/**
 * Stateless card: it only reads `email` and `status` and reports edits and submits through
 * callbacks, so every change must return through the caller's state to show up.
 */
@Composable
private fun NewsletterSignupCard(
    email: String,
    status: NewsletterStatus,
    onEmailChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.newsletter_pitch),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // Trimming means whitespace-only input can't be submitted: "   " gives `canSubmit =
            // false`. `SENDING` also blocks submission, so a request already in flight can't be
            // sent a second time.
            val canSubmit = email.trim().isNotEmpty() &&
                status != NewsletterStatus.SENDING &&
                // No point letting them re-submit once they're pending or
                // already confirmed.
                status != NewsletterStatus.PENDING &&
                status != NewsletterStatus.ALREADY_CONFIRMED
            // The field is disabled only while sending and marked as an error only for
            // `INVALID_EMAIL`. The keyboard Send action checks `canSubmit` itself, because the
            // button's `enabled` flag doesn't gate the IME action.
            OutlinedTextField(
                value = email,
                onValueChange = onEmailChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.newsletter_email_hint)) },
                singleLine = true,
                enabled = status != NewsletterStatus.SENDING,
                isError = status == NewsletterStatus.INVALID_EMAIL,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Send,
                ),
                keyboardActions = KeyboardActions(
                    onSend = { if (canSubmit) onSubmit() },
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = gold,
                    focusedBorderColor = gold,
                ),
            )
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onSubmit,
                enabled = canSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = Color.White),
            ) {
                // The button's label or progress content is chosen from the same status that
                // controls `enabled` here.
                NewsletterSignupButtonContent(status)
            }

            // Any status not listed maps to null, which hides the message line and its spacer.
            val statusMessage = when (status) {
                NewsletterStatus.PENDING -> stringResource(R.string.newsletter_status_pending)
                NewsletterStatus.ALREADY_CONFIRMED -> stringResource(R.string.newsletter_status_already_confirmed)
                NewsletterStatus.INVALID_EMAIL -> stringResource(R.string.newsletter_status_invalid_email)
                NewsletterStatus.RATE_LIMITED -> stringResource(R.string.newsletter_status_rate_limited)
                NewsletterStatus.ERROR -> stringResource(R.string.newsletter_status_error)
                else -> null
            }
            if (statusMessage != null) {
                Spacer(Modifier.height(12.dp))
                // The two non-failure outcomes are drawn in gold; every other message uses the
                // theme's error color.
                Text(
                    text = statusMessage,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (status == NewsletterStatus.PENDING ||
                        status == NewsletterStatus.ALREADY_CONFIRMED
                    ) gold else MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** The app language: system default, English or Traditional Chinese (LocaleManager's codes). */
@Composable
private fun LanguagePicker(current: String, onSelect: (String) -> Unit) {
    // Both the whole row and its radio button call `onSelect` with the same code. Selection is
    // exact string equality with `current`, so a value matching none of the three codes leaves no
    // button selected.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.language), style = MaterialTheme.typography.titleMedium)
        listOf(
            "system" to R.string.language_system,
            "en" to R.string.language_english,
            "zh-TW" to R.string.language_chinese,
        ).forEach { (code, label) ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onSelect(code) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = current == code, onClick = { onSelect(code) })
                Text(stringResource(label))
            }
        }
    }
}
