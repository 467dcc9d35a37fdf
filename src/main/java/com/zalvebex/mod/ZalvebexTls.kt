/*
 * Lazily builds an SSLContext whose only trust anchor is the certificate embedded below. That
 * context is applied only to https connections whose host:port is in OUR_HOSTS. Every other URL,
 * plain http included, keeps the platform's default connection. ZalvebexNet opens all of its
 * requests through open.
 */
package com.zalvebex.mod

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * 为本方 HTTPS 主机信任内置的自签证书；其它主机走系统 CA。
 */
object ZalvebexTls {
    // 内置自签证书
    private const val CRT = """-----BEGIN CERTIFICATE-----
MIIDMzCCAhugAwIBAgIUF5YveLg/ts077WltdrFCK/qdkZEwDQYJKoZIhvcNAQEL
BQAwGDEWMBQGA1UEAwwNMTIxLjE5OS42MC4yMTAeFw0yNjEwMDQxNjAyNTRaFw0z
NjEwMDExNjAyNTRaMBgxFjAUBgNVBAMMDTEyMS4xOTkuNjAuMjEwggEiMA0GCSqG
SIb3DQEBAQUAA4IBDwAwggEKAoIBAQCsV2zkMgH4os6s4SJKC59ucfQYin6c3vMH
4M9Alywa1XBJR0iobzMd/kXv8TnaJtHlThtHt+oiVdem1D3lRcA2zW4mWJgi5RSK
KHXkC9QRkmun+ZrGgY1edStroOvAoFtfyXHuDgLWBhz57kGYFik7qI0Gb+Mznh6S
VDBfZ6RNc9UAYkxB2P2TEE2BKKtysnYKbI9pibdmFfQWfj9rdnqG/p7wGgjjDs32
Ut3FNhBr7+wuNenUrxF1h7JwP7FL2YDkryXADjmyFpYMzyL8+tJ4DXuhVtkzjAqy
e3NR0X0GJBt/04DIhOGIcz84WItZ9nGc9TL985VLtQ5ULlmmNqZHAgMBAAGjdTBz
MB0GA1UdDgQWBBTVDrpnH3DNk4NhFUkB4Qj5uXyAiDAfBgNVHSMEGDAWgBTVDrpn
H3DNk4NhFUkB4Qj5uXyAiDAPBgNVHRMBAf8EBTADAQH/MCAGA1UdEQQZMBeHBHnH
PBWCCWxvY2FsaG9zdIcEfwAAATANBgkqhkiG9w0BAQsFAAOCAQEAeIW2hObeh6BD
1XDc0ihuIxr8qwGliA/1gJ7gxelf+peDu055G5+yjkmZ/A1r6MXhL7fhmKMe/Rs5
M2h4kHV3nPcLHK+BzGgwX0tjLNqoUd1Aogpmk6B6l6tKYhmXEkycZtQxiTEXogAV
EYbuPoM+dDza5xhNVM8S+Lknu5hpw7VxWam+9lMtcMpVshyTddIqd3zDl484LQYP
cE3384PJFovzAkjR/+N0lWwlpBz/DctVy3btRGZkTqbaH0rk6LXwZ6Vqf1pXHRzl
ygdOS39xREjsaDqe1dWOK74VuEnJIj+KDWUmuOB5MXuiO5NG/RqUC4aM3ItK7FQ8
Zw3qsZkeVA==
-----END CERTIFICATE-----
"""
    /**
     * Volatile so a context cached by one thread is seen by others; concurrent first calls may
     * each build one, and whichever is assigned last is kept.
     */
    @Volatile private var ctx: SSLContext? = null

    /**
     * Any parse or keystore failure returns null without caching, so the next call tries again and
     * open leaves the default socket factory in place.
     */
    private fun context(): SSLContext? {
        ctx?.let { return it }
        return try {
            val cf = CertificateFactory.getInstance("X.509")
            val cert = cf.generateCertificate(ByteArrayInputStream(CRT.toByteArray(Charsets.UTF_8))) as X509Certificate
            // An empty in-memory keystore holding only this certificate, so the trust manager
            // accepts only chains that lead to it.
            val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setCertificateEntry("zalvebex", cert) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }
            SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.also { ctx = it }
        } catch (e: Exception) { null }
    }

    /**
     * open matches the URL authority exactly, so the same host on another port or under another
     * name form is not covered.
     */
    private val OUR_HOSTS = setOf("203.0.113.10:8443")

    /** 打开连接；仅本方 HTTPS 主机用信任内置证书的 socket factory，其它走系统 CA */
    fun open(url: String): HttpURLConnection {
        val u = URL(url)
        val c = u.openConnection() as HttpURLConnection
        // The https check comes first, so plain http connections are never given this socket
        // factory.
        if (u.protocol == "https" && u.authority in OUR_HOSTS) {
            (c as? HttpsURLConnection)?.let { context()?.let { s -> it.sslSocketFactory = s.socketFactory } }
        }
        return c
    }
}
