/*
 * Shows either the signed-in account or a login and registration form, built with Compose. The
 * initial state is read from TokenStore. A LaunchedEffect keyed on loggedIn then refreshes the
 * profile through CatalogApi.me on the IO dispatcher each time loggedIn becomes true, and it drops
 * the stored auth if that call fails. Login, register and logout run in the composable's coroutine
 * scope and move network work to Dispatchers.IO. They write their results back into remembered
 * state, which recomposes the screen. While busy is set, the logout and submit buttons are
 * disabled.
 */
package pro.branerio.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pro.branerio.app.data.CatalogApi
import pro.branerio.app.data.TokenStore
import pro.branerio.app.ui.theme.InatColors

@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    // Both objects are built once per composition through remember, and CatalogApi is handed this
    // same TokenStore instance, so the api and the screen share one token holder.
    val tokens = remember { TokenStore(context) }
    val api = remember { CatalogApi(tokens) }
    val scope = rememberCoroutineScope()

    // These values are read from TokenStore only on first composition. After that, the screen's
    // copies change only through the refresh, login, register and logout paths below.
    var loggedIn by remember { mutableStateOf(tokens.isLoggedIn) }
    var name by remember { mutableStateOf(tokens.userName ?: "") }
    var email by remember { mutableStateOf(tokens.userEmail ?: "") }
    var premium by remember { mutableStateOf(tokens.premium) }
    var modeRegister by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The form fields are separate from the displayed profile fields, so typing never changes the
    // account shown. Only formPassword is cleared after a successful sign-in.
    var formName by remember { mutableStateOf("") }
    var formEmail by remember { mutableStateOf("") }
    var formPassword by remember { mutableStateOf("") }

    // Refresh the profile from the server; a failed refresh drops the stored session.
    LaunchedEffect(loggedIn) {
        // The effect restarts whenever loggedIn changes. When loggedIn flips to false there is
        // nothing to refresh, so it exits here. A successful login sets loggedIn to true and
        // therefore triggers one more me() call.
        if (!loggedIn) return@LaunchedEffect
        busy = true
        error = null
        // runCatching catches every throwable from the IO call, so a network or parse error and a
        // cancellation all reach onFailure. That is why cancellation is filtered out explicitly
        // below.
        runCatching { withContext(Dispatchers.IO) { api.me() } }
            .onSuccess { p ->
                name = p.name
                email = p.email
                premium = p.premium
            }
            .onFailure {
                // Leaving the screen cancels the refresh; that is no failure of the session.
                if (it is CancellationException) throw it
                // Clearing stored auth and setting loggedIn to false shows the form again. It also
                // restarts this effect, which returns at the guard above.
                tokens.clearAuth()
                loggedIn = false
            }
        // This runs after either outcome. It is skipped only when the cancellation is rethrown.
        busy = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Profil",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            text = if (loggedIn) "Hesabın" else "Misafir veya giriş",
            style = MaterialTheme.typography.bodyMedium,
            color = InatColors.TextSecondary,
        )
        // A single spinner covers both the background profile refresh and the button-driven
        // requests, because they share the busy flag.
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        if (loggedIn) {
            Text(name, style = MaterialTheme.typography.titleLarge)
            Text(email, color = InatColors.TextSecondary)
            Text(
                text = if (premium) "Premium aktif" else "Ücretsiz plan",
                color = if (premium) InatColors.AccentPrimary else InatColors.TextSecondary,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        withContext(Dispatchers.IO) { api.logout() }
                        // The local state is reset only after api.logout returns. Setting loggedIn
                        // to false also restarts the refresh effect, which exits at its guard.
                        loggedIn = false
                        name = ""
                        email = ""
                        premium = false
                        busy = false
                        Toast.makeText(context, "Çıkış yapıldı", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text("Çıkış yap") }
        } else {
            // The name field appears only in register mode. formName keeps its text when the field
            // is hidden and shown again.
            if (modeRegister) {
                OutlinedTextField(
                    value = formName,
                    onValueChange = { formName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Ad") },
                    singleLine = true,
                )
            }
            OutlinedTextField(
                value = formEmail,
                onValueChange = { formEmail = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("E-posta") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            OutlinedTextField(
                value = formPassword,
                onValueChange = { formPassword = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Şifre") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
            // Validation runs in order before any request is made. For example, an email of "a@b"
            // with a seven-character password fails the first check and never reaches the network.
            // The name is required only in register mode.
            Button(
                onClick = {
                    if (formEmail.isBlank() || formPassword.length < 8) {
                        error = "E-posta ve en az 8 karakter şifre gerekli"
                        return@Button
                    }
                    if (modeRegister && formName.isBlank()) {
                        error = "Ad gerekli"
                        return@Button
                    }
                    busy = true
                    error = null
                    scope.launch {
                        val result = runCatching {
                            withContext(Dispatchers.IO) {
                                // Registration and login both return a profile carrying name,
                                // email and premium, so one success handler serves either mode.
                                if (modeRegister) api.register(formName, formEmail, formPassword)
                                else api.login(formEmail, formPassword)
                            }
                        }
                        // busy is cleared before the result is inspected, so success and failure
                        // both re-enable the buttons.
                        busy = false
                        // On success, setting loggedIn to true switches to the account view and
                        // fires the refresh effect. On failure, the exception message is shown,
                        // with a fixed fallback text when the message is null.
                        result
                            .onSuccess { p ->
                                loggedIn = true
                                name = p.name
                                email = p.email
                                premium = p.premium
                                formPassword = ""
                                Toast.makeText(
                                    context,
                                    if (modeRegister) "Kayıt tamam" else "Giriş OK",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                            .onFailure { e -> error = e.message ?: "Auth hata" }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) { Text(if (modeRegister) "Kayıt ol" else "Giriş yap") }

            // Switching modes only flips the form and clears any error. The typed email and
            // password stay in place.
            TextButton(
                onClick = {
                    modeRegister = !modeRegister
                    error = null
                },
            ) {
                Text(if (modeRegister) "Hesabın var mı? Giriş yap" else "Hesap yok mu? Kayıt ol")
            }

            // This text is shown only in the signed-out branch, under the form.
            Text(
                "Misafir olarak Canlı / Film izlemeye devam edebilirsin.",
                color = InatColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
