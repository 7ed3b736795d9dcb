/*
 * Downloads a text body over HTTPS on a background thread, optionally trusting only a CA
 * certificate passed in as bytes, then hands the decoded body or a connectivity verdict back on
 * the main thread. onPreExecute claims the shared Utils.active flag so a task started while
 * another runs is cancelled, and onPostExecute releases it. doInBackground records any exception
 * in lastError, and onPostExecute uses that field to choose which callback to call.
 */
package unblock.websites.proxy.browser.misc

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class FetchTask(activity: Activity, resultListener: StringCallback?, connectionListener: BooleanCallback?) : AsyncTask<Any?, Void, Any?>() {
    /**
     * Held weakly so a pending task does not keep a finished activity reachable.
     */
    private var activityRef: WeakReference<Activity?>
    lateinit var connectivityManager: ConnectivityManager
    private var lastError: Exception? = null
    private var progressDialog: ProgressDialog
    private var resultListener: StringCallback? = null
    private var connectionListener: BooleanCallback? = null

    init {
        this.resultListener = resultListener
        this.connectionListener = connectionListener
        activityRef = WeakReference(activity)
        progressDialog = ProgressDialog(activityRef.get())
        connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun doInBackground(vararg params: Any?): Any? {
        var inputStream: InputStream? = null
        var buffer = ""
        try {
            // params[0] must be the URL string and params[1] either null or the CA certificate
            // bytes; a non-https URL fails the cast below and lands in the catch.
            val url = URL(params[0] as String)
            val cacert = params[1]

            val httpsURLConnection: HttpsURLConnection = url.openConnection() as HttpsURLConnection

            httpsURLConnection.setRequestProperty("User-Agent", "Dalvik/2.1.0")

            // Trust only the supplied CA certificate when one is given
            if (cacert != null) {
                val factory = CertificateFactory.getInstance("X.509")
                val bais = ByteArrayInputStream(cacert as ByteArray?)
                val cert: java.security.cert.Certificate
                cert = try {
                    factory.generateCertificate(bais)
                } finally {
                    bais.close()
                }
                val store = KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with null creates an empty store, so the supplied certificate becomes
                // its only trusted entry.
                store.load(null, null)
                store.setCertificateEntry("ca", cert)

                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(store)

                val sslContext: SSLContext = SSLContext.getInstance("TLS")

                sslContext.init(null, tmf.trustManagers, null)
                httpsURLConnection.setSSLSocketFactory(sslContext.socketFactory)
            }
            httpsURLConnection.setRequestMethod("GET")
            // Both connect and read give up after 11 seconds, which surfaces as an exception and
            // so as lastError.
            httpsURLConnection.setConnectTimeout(11000)
            httpsURLConnection.setReadTimeout(11000)

            httpsURLConnection.connect()


            inputStream = httpsURLConnection.getInputStream()
            val response = StringBuffer()

            if (inputStream == null) {
                return null
            } else {
                val reader = BufferedReader(InputStreamReader(inputStream))
                var line: String? = null

                // Lines are joined without their line breaks, so a body of "a\nb" arrives as "ab".
                while ((reader.readLine()).also { line = it } != null) response.append(line)
                if (response.length == 0) {
                    return null
                } else {
                    buffer = response.toString()
                }
                return buffer
            }
        } catch (e: Exception) {
            lastError = e
        } finally {
            inputStream?.close()
        }
        // Reached only after an exception; the empty string goes unused because onPostExecute
        // branches on lastError first.
        return ""
    }

    override fun onPostExecute(result: Any?) {
        if (result == "isProcessing") return
        progressDialog.dismiss()
        Utils.active = false

        // A failure is reported as true when no network is connected and false when one is,
        // letting the caller tell being offline from other failures.
        if (lastError != null) {
            val context = activityRef.get()
            val activeNetwork: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                connectionListener!!.onResult(true)
            } else connectionListener!!.onResult(false)
        } else {
            // An empty reply (null) reaches the listener as null, a failed attempt.
            val decoded: String? = (result as String?)?.let { Utils.decode(it) }
            resultListener!!.onResult(decoded)
        }
    }

    override fun onPreExecute() {
        // If another task already holds the flag, this one is cancelled, so its onPostExecute is
        // skipped and the flag stays with the first task.
        if (Utils.active) this.cancel(true) else Utils.active = true
    }
}
