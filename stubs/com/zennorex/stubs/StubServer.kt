// Stands in for the hosts the app calls (its https://*.example backend, and any host another stand-in routes):
// one HTTPS listener on 127.0.0.1:443 that dispatches by Host header, reached through a hosts file and a trust store.
package com.zennorex.stubs

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object StubServer {
    /** Every host name the certificate names; a host routed later must be one of these. */
    val HOSTS = listOf(
        "registry.example", "profiles.example", "backend.example", "contacts.example", "share-api.example",
        "pitch-archive.example", "pitch-files.example", "decks.example", "pitch-hosting.example",
        "decks.hosting.example", "decks.services.example", "api.pitch-host.example", "app.example",
        "api.devnet.solana.com",
    )
    private const val PASSWORD = "changeit"
    private const val KEY = "com.zennorex.stubs.StubServer"

    // Kept in the JVM's properties, so that every Robolectric sandbox (each loads its own copy of this
    // class) shares the one listener and its routes.
    @Suppress("UNCHECKED_CAST")
    private val routes: MutableMap<String, HttpHandler> = synchronized(System.getProperties()) {
        System.getProperties().getOrPut("$KEY.routes") { ConcurrentHashMap<String, HttpHandler>() }
            as MutableMap<String, HttpHandler>
    }

    /** Serves [host] with [handler], replacing an earlier one, which it returns. */
    fun route(host: String, handler: HttpHandler): HttpHandler? {
        require(host.lowercase() in HOSTS) { "No certificate name for $host" }
        return routes.put(host.lowercase(), handler)
    }

    /** Starts the listener once per JVM with the app's backend routed; later calls only check it runs. */
    fun start() = synchronized(System.getProperties()) {
        if (System.getProperties()["$KEY.server"] != null) return@synchronized
        val dir = File(System.getProperty("stub.dir") ?: "target/stub").apply { mkdirs() }
        val hostsFile = File(System.getProperty("jdk.net.hosts.file") ?: File(dir, "hosts").path)
        val trustFile = File(System.getProperty("javax.net.ssl.trustStore") ?: File(dir, "trust.p12").path)
        val keyFile = File(dir, "server.p12")
        val names = File(dir, "server.names")
        if (!keyFile.isFile || !trustFile.isFile || names.takeIf { it.isFile }?.readText() != HOSTS.joinToString()) {
            keyFile.delete(); trustFile.delete()
            val san = "SAN=" + (HOSTS + "localhost").joinToString(",") { "dns:$it" } + ",ip:127.0.0.1"
            keytool("-genkeypair", "-keystore", keyFile.path, "-alias", "stub", "-keyalg", "EC", "-groupname",
                "secp256r1", "-dname", "CN=stub", "-validity", "3650", "-ext", san)
            val cert = File(dir, "server.crt")
            keytool("-exportcert", "-rfc", "-keystore", keyFile.path, "-alias", "stub", "-file", cert.path)
            keytool("-importcert", "-noprompt", "-keystore", trustFile.path, "-alias", "stub", "-file", cert.path)
            names.writeText(HOSTS.joinToString())
        }
        val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream(keyFile).use { load(it, PASSWORD.toCharArray()) } }
        val trust = KeyStore.getInstance("PKCS12").apply { FileInputStream(trustFile).use { load(it, PASSWORD.toCharArray()) } }
        val server = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
                init(keys, PASSWORD.toCharArray())
            }.keyManagers, null, null)
        }
        val https = listOf("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4").firstNotNullOfOrNull { ip ->
            try { HttpsServer.create(InetSocketAddress(ip, 443), 64) } catch (_: BindException) { null }
        } ?: error("Port 443 is taken on every loopback address tried")
        val ip = https.address.address.hostAddress
        hostsFile.writeText((HOSTS + "localhost").joinToString("") { "$ip $it\n" })
        System.setProperty("jdk.net.hosts.file", hostsFile.path)
        System.setProperty("javax.net.ssl.trustStore", trustFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        // The JVM's default TLS context may have read the trust store before it was written: trust it here too.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply {
            init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
                .trustManagers, null)
        }.socketFactory)
        https.httpsConfigurator = HttpsConfigurator(server)
        https.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        https.createContext("/") { ex ->
            val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
            val handler = routes[host]
            if (handler == null) ex.sendResponseHeaders(421, -1).also { ex.close() } else handler.handle(ex)
        }
        PitchBackend().let { backend -> PITCH_HOSTS.forEach { routes.putIfAbsent(it, backend) } }
        https.start()
        System.getProperties()["$KEY.server"] = https
    }

    private val PITCH_HOSTS = HOSTS.filter { it.endsWith(".example") }

    private fun keytool(vararg args: String) {
        val cmd = listOf(File(System.getProperty("java.home"), "bin/keytool").path, *args, "-storepass", PASSWORD)
        val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
        val out = p.inputStream.readBytes().decodeToString()
        check(p.waitFor() == 0) { "keytool failed: $out" }
    }

    /** Runs the stand-in alone until the process is stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Serving ${HOSTS.joinToString()} on 443; hosts file ${System.getProperty("jdk.net.hosts.file")}, " +
            "trust store ${System.getProperty("javax.net.ssl.trustStore")} (password $PASSWORD)")
        Thread.currentThread().join()
    }
}
