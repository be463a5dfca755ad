/*
 * Tracks supporter backing for each pitch on Solana devnet and exposes it as one state flow keyed
 * by pitch id. At construction, each pitch's state is seeded from JSON saved in shared
 * preferences. A refresh that is not skipped runs under a mutex, marks the pitch as loading, and
 * passes the pitch's last scan cache and the rpc function to scanDevnetBacking. It then stores the
 * returned cache in memory and on disk before publishing the returned state. The rpc function
 * spaces calls 550 ms apart, honours a shared cooldown set by HTTP 429 replies, and reuses
 * getFirstAvailableBlock answers for five minutes.
 */
package com.zennorex.home_ui.pitch

import android.content.Context
import android.content.SharedPreferences
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class DevnetBackingRepository(context: Context) {
    /**
     * Holds one JSON string per pitch id, written by encodeBackingCache and read back by
     * decodeBackingCache.
     */
    private val preferences = context.applicationContext
        .getSharedPreferences("shared_devnet_backing_v1", Context.MODE_PRIVATE)
    /**
     * Starting point for the next scan of each pitch; a pitch with no entry is scanned from an
     * empty BackingScanCache.
     */
    private val cache = mutableMapOf<String, BackingScanCache>()
    private val mutableStates = MutableStateFlow(
        devnetPitchRecipients.keys.associateWith { pitchId ->
            try {
                // A saved cache is shown with Partial status until a refresh confirms it. A pitch
                // with nothing saved gets the default state.
                preferences.getString(pitchId, null)?.let { JSONObject(it) }
                    ?.let { decodeBackingCache(pitchId, it) }?.let { cached ->
                        cache[pitchId] = cached
                        SharedDevnetBacking(pitchId, cached.records, SharedBackingStatus.Partial, cached.checkedAt,
                            "Showing cached verified backing; refresh to check for new support.")
                    } ?: SharedDevnetBacking(pitchId)
            } catch (e: Exception) {
                // Any parse or decode failure lands here, before the cache map is filled, so the
                // next refresh for this pitch starts from an empty scan cache.
                SharedDevnetBacking(pitchId, status = SharedBackingStatus.Error,
                    detail = "Saved shared backing could not be read. Refresh to query Solana again.")
            }
        }
    )
    val states: StateFlow<Map<String, SharedDevnetBacking>> = mutableStates.asStateFlow()
    /**
     * The mutex serialises refreshes, and rpc is only reached through refresh, so these timestamps
     * and the maps below are never changed by two refreshes at once.
     */
    private val lock = Mutex(); private var nextRequestAt = 0L; private var cooldownUntil = 0L
    /**
     * The pair holds the fetch time in epoch millis and the returned getFirstAvailableBlock
     * result. attemptedAt holds each pitch's last attempt time.
     */
    private var firstAvailableCache: Pair<Long, Long>? = null; private val attemptedAt = mutableMapOf<String, Long>()

    /**
     * Pitches are refreshed one after another; each call waits for the lock and may still be
     * skipped by the 30-second throttle.
     */
    suspend fun refreshAll(force: Boolean = false) { devnetPitchRecipients.keys.forEach { refresh(it, force) } }

    suspend fun refresh(pitchId: String, force: Boolean = false) = lock.withLock {
        require(pitchId in devnetPitchRecipients); val now = System.currentTimeMillis()
        // With a last attempt at 100_000 ms, a call at 120_000 ms is skipped because 20_000 <
        // 30_000. A pitch never attempted counts from 0, so it always proceeds.
        if (!force && now - (attemptedAt[pitchId] ?: 0L) < 30_000L) return@withLock
        // The cooldown check comes before attemptedAt is written, so the first call after the
        // cooldown ends is not blocked by the throttle.
        if (now < cooldownUntil) {
            update(mutableStates.value.getValue(pitchId).copy(status = SharedBackingStatus.Error,
                detail = "Solana is limiting requests. Keeping last verified backing; retry shortly."))
            return@withLock
        }
        // Recorded before scanning, so a failed scan also starts the 30-second throttle.
        attemptedAt[pitchId] = now
        val previous = mutableStates.value.getValue(pitchId)
        update(previous.copy(status = SharedBackingStatus.Loading, detail = "Checking shared devnet backing…"))
        val scanned = try {
            scanDevnetBacking(pitchId, cache[pitchId] ?: BackingScanCache(), now, ::rpc)
        } catch (cancelled: CancellationException) {
            // Restoring the previous state keeps Loading from lingering; rethrowing lets
            // cancellation reach the caller.
            update(previous); throw cancelled
        } catch (e: Exception) {
            update(previous.copy(status = SharedBackingStatus.Error,
                detail = "Shared devnet backing could not be refreshed. Last verified backing is retained."))
            return@withLock
        }
        // The in-memory cache advances even when writing to preferences fails below.
        cache[pitchId] = scanned.cache
        try {
            val saved = withContext(Dispatchers.IO) {
                // commit is synchronous and returns whether the write succeeded, so it runs on the
                // IO dispatcher.
                preferences.edit().putString(pitchId, encodeBackingCache(scanned.cache).toString()).commit()
            }
            // The freshly scanned records are still shown when saving fails; only the status and
            // detail mark the failure.
            update(if (saved) scanned.state else scanned.state.copy(status = SharedBackingStatus.Error,
                detail = "Backing was checked but could not be cached on this phone."))
        } catch (cancelled: CancellationException) { update(previous); throw cancelled } catch (e: Exception) {
            update(previous.copy(status = SharedBackingStatus.Error,
                detail = "Shared devnet backing could not be refreshed. Last verified backing is retained."))
        }
    }

    /**
     * Builds a new map with this pitch's entry replaced, leaving every other pitch's state
     * unchanged.
     */
    private fun update(state: SharedDevnetBacking) { mutableStates.value = mutableStates.value + (state.pitchId to state) }

    /**
     * Sends one JSON-RPC 2.0 call to the devnet endpoint and returns its result field. It throws
     * on a cooldown, a non-2xx status, or an error object in the reply.
     */
    private suspend fun rpc(method: String, params: JSONArray): Any {
        val current = System.currentTimeMillis()
        // A cached answer younger than 300_000 ms skips the cooldown, the spacing delay and the
        // network.
        if (method == "getFirstAvailableBlock") firstAvailableCache?.takeIf {
            current - it.first < 300_000L
        }?.let { return it.second }
        if (current < cooldownUntil) throw IllegalStateException(
            "Solana is limiting requests. Last verified backing is retained.")
        // Keep consecutive requests at least 550 ms apart.
        delay((nextRequestAt - current).coerceAtLeast(0L))
        // With nextRequestAt at 1_000_550 and a call at 1_000_200, the call waits 350 ms and then
        // sets nextRequestAt to about 1_000_750.
        nextRequestAt = System.currentTimeMillis() + 550L
        return withContext(Dispatchers.IO) {
            val connection = URL("https://api.devnet.solana.com").openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"; connection.connectTimeout = 10_000; connection.readTimeout = 15_000
                connection.setRequestProperty("Content-Type", "application/json"); connection.doOutput = true
                val body = JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params)
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                if (connection.responseCode == 429) {
                    // Retry-After is read as whole seconds and clamped to 30–300, so a value of
                    // 600 gives a 300-second cooldown. A missing or non-numeric header gives 30
                    // seconds.
                    val retry = connection.getHeaderField("Retry-After")?.toLongOrNull()?.coerceIn(30L, 300L) ?: 30L
                    cooldownUntil = System.currentTimeMillis() + retry * 1_000L
                    throw IllegalStateException("Solana is limiting requests. Last verified backing is retained; retry shortly.")
                }
                check(connection.responseCode in 200..299) {
                    "Solana could not refresh shared backing (${connection.responseCode})."
                }
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                // A JSON-RPC error object can arrive with a 2xx status, so it is checked
                // separately.
                check(!json.has("error")) { "Solana could not return the requested transaction history." }
                json.get("result").also {
                    if (method == "getFirstAvailableBlock") firstAvailableCache = System.currentTimeMillis() to it.exactChainLong()
                }
            } finally { connection.disconnect() }
        }
    }
}

/**
 * Null fields are written as JSONObject.NULL so every key is present, because decodeBackingCache
 * requires each array and checks the nullable fields with isNull.
 */
fun encodeBackingCache(cache: BackingScanCache): JSONObject = JSONObject()
    .put(
        "records",
        JSONArray().apply {
            cache.records.forEach { record ->
                put(
                    JSONObject()
                        .put("signature", record.transactionSignature)
                        .put("wallet", record.supporterWallet)
                        .put("lamports", record.amountAtomic)
                        .put("at", record.confirmedAtEpochMillis)
                )
            }
        }
    )
    .put("ignored", JSONArray(cache.ignored.toList()))
    .put("head", cache.head ?: JSONObject.NULL)
    .put(
        "ranges",
        JSONArray().apply {
            cache.ranges.forEach { range ->
                put(JSONObject().put("before", range.before).put("until", range.until ?: JSONObject.NULL))
            }
        }
    )
    .put(
        "waiting",
        JSONArray().apply {
            cache.waiting.forEach { signature ->
                put(JSONObject().put("signature", signature.signature).put("slot", signature.slot))
            }
        }
    )
    .put("checkedAt", cache.checkedAt ?: JSONObject.NULL)

/**
 * A missing key or a wrong type throws. Network and asset are not stored, so every decoded record
 * is rebuilt as SOL on solana:devnet.
 */
fun decodeBackingCache(pitchId: String, value: JSONObject): BackingScanCache {
    require(pitchId in devnetPitchRecipients)
    val records = value.getJSONArray("records").objects().map { item ->
        ConfirmedSupport(
            pitchId = pitchId,
            transactionSignature = item.getString("signature"),
            supporterWallet = item.getString("wallet"),
            network = "solana:devnet",
            asset = "SOL",
            amountAtomic = exactChainLong(item.get("lamports")),
            confirmedAtEpochMillis = exactChainLong(item.get("at"))
        )
    }
    // Every record must carry a distinct transaction signature.
    require(records.map { it.transactionSignature }.toSet().size == records.size)
    // Repeated ignored signatures collapse into one set entry. The order of ranges and waiting
    // entries is kept as saved.
    return BackingScanCache(
        records = records,
        ignored = value.getJSONArray("ignored").let { array ->
            (0 until array.length()).map(array::getString).toSet()
        },
        head = value.nullableString("head"),
        ranges = value.getJSONArray("ranges").objects().map { range ->
            BackingScanRange(range.getString("before"), range.nullableString("until"))
        },
        waiting = value.getJSONArray("waiting").objects().map { item ->
            BackingSignature(item.getString("signature"), exactChainLong(item.get("slot")))
        },
        checkedAt = if (value.isNull("checkedAt")) null else exactChainLong(value.get("checkedAt"))
    )
}

/**
 * Throws if any element of the array is not a JSON object.
 */
private fun JSONArray.objects(): List<JSONObject> =
    (0 until length()).map(::getJSONObject)

/**
 * isNull is also true for an absent key, so a missing field decodes as null rather than throwing.
 */
private fun JSONObject.nullableString(key: String): String? =
    if (isNull(key)) null else getString(key)
