/*
 * Scans a pitch's devnet recipient address for backing transactions, resuming from a cache of
 * verified records, ignored signatures, a head signature, queued history ranges and waiting
 * signatures. scanDevnetBacking first fetches the newest page down to the cached head, then spends
 * the remaining page budget on queued older ranges, and finally fetches and verifies up to
 * maxTransactions waiting signatures. Each page comes from scanDevnetBackingPage and is sorted by
 * scanDevnetBackingCollect into ignored or waiting entries. The updated cache and a Loaded,
 * Partial or Error status are returned together.
 */
package com.zennorex.home_ui.pitch

import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

suspend fun scanDevnetBacking(
    pitchId: String,
    cached: BackingScanCache,
    now: Long,
    rpc: suspend (String, JSONArray) -> Any?,
    pageSize: Int = 20,
    maxPages: Int = 3,
    maxTransactions: Int = 12
): BackingScanResult {
    // This check sits outside the try block, so bad arguments throw to the caller instead of
    // becoming an Error status.
    require(pageSize in 1..1_000 && maxPages > 0 && maxTransactions > 0)
    val records = cached.records.associateBy { it.transactionSignature }.toMutableMap()
    val ignored = cached.ignored.toMutableSet()
    val ranges = cached.ranges.toMutableList()
    val waiting = cached.waiting.associateBy { it.signature }.toMutableMap()
    // Passed as until, so the newest page only returns signatures newer than the last scan's
    // newest.
    var head = cached.head
    var firstAvailable: Long? = null
    var error: String? = null
    var complete = false
    try {
        // A null reply fails the !! and is caught below as an error; a value above zero means
        // older history is unavailable.
        firstAvailable = rpc("getFirstAvailableBlock", JSONArray())!!.exactChainLong()
        val newestPage = scanDevnetBackingPage(pageSize, rpc, pitchId, before = null, until = head)
        val newestOldest = scanDevnetBackingCollect(pageSize, ignored, records, waiting, newestPage)
        // A full page may leave a gap: with pageSize 20 and 20 results, the range from the oldest
        // result back to the old head is queued, while 7 results queue nothing.
        if (newestPage.length() == pageSize && newestOldest != null) ranges.add(BackingScanRange(newestOldest, head))
        // Index 0 is the newest signature; head changes only after the range above has used the
        // old head.
        if (newestPage.length() > 0) head = newestPage.getJSONObject(0).getString("signature")
        // With maxPages 3, at most two queued ranges are scanned per call.
        repeat(maxPages - 1) {
            if (ranges.isNotEmpty()) {
                val range = ranges.first()
                val page = scanDevnetBackingPage(pageSize, rpc, pitchId, range.before, range.until)
                val oldest = scanDevnetBackingCollect(pageSize, ignored, records, waiting, page)
                // Stops a range that would be fetched again forever; the exception is caught below
                // as an error.
                require(oldest != range.before) { "Solana pagination did not advance" }
                // The range is dropped only after its page is processed, so a failed fetch leaves
                // it queued.
                ranges.removeAt(0)
                if (page.length() == pageSize && oldest != null) ranges.add(BackingScanRange(oldest, range.until))
            }
        }
        // A copy is iterated because the map is changed inside the loop; the oldest insertions are
        // tried first.
        waiting.values.toList().take(maxTransactions).forEach { signature ->
            val config = JSONObject()
                .put("commitment", "finalized")
                .put("encoding", "json")
                .put("maxSupportedTransactionVersion", 0)
            val value = rpc("getTransaction", JSONArray().put(signature.signature).put(config))
            // Removing and re-inserting moves a not-yet-available transaction to the back of the
            // queue, so later calls try others first.
            if (value == null || value == JSONObject.NULL) {
                waiting.remove(signature.signature)
                waiting[signature.signature] = signature
            } else {
                val transaction = value as JSONObject
                // Without meta or blockTime the transaction is not usable yet and is requeued the
                // same way.
                if (transaction.optJSONObject("meta") == null || !transaction.has("blockTime") || transaction.isNull("blockTime")) {
                    waiting.remove(signature.signature)
                    waiting[signature.signature] = signature
                } else {
                    // Transactions that fail verification are ignored; other failures abort the scan.
                    try {
                        val support = verifiedSharedDevnetSupport(pitchId, signature.signature, signature.slot, transaction)
                        // A stored record for the same signature must match exactly; a mismatch
                        // counts as a verification failure and the signature is ignored.
                        records[support.transactionSignature]?.let {
                            require(it == support)
                        }
                        records[support.transactionSignature] = support
                    } catch (e: IllegalArgumentException) {
                        ignored.add(signature.signature)
                    } catch (e: JSONException) {
                        ignored.add(signature.signature)
                    } catch (e: ArithmeticException) {
                        ignored.add(signature.signature)
                    }
                    waiting.remove(signature.signature)
                }
            }
        }
        // Set only when every step ran without an exception; it decides whether checkedAt
        // advances.
        complete = true
    } catch (cause: CancellationException) {
        // Cancellation is rethrown so it is not reported as a scan error.
        throw cause
    } catch (cause: Exception) {
        error = cause.message ?: "Shared devnet backing is unavailable."
    }
    val checkedAt = if (complete) now else cached.checkedAt
    val unresolved = buildList {
        if (ranges.isNotEmpty()) add("More transaction history remains to be checked.")
        if (waiting.isNotEmpty()) add("${waiting.size} transactions await verification.")
        // firstAvailable stays null when the first call failed.
        if (firstAvailable == null || firstAvailable > 0L) add("The public devnet node cannot establish complete lifetime history.")
    }
    val status = when {
        error != null -> SharedBackingStatus.Error
        unresolved.isNotEmpty() -> SharedBackingStatus.Partial
        else -> SharedBackingStatus.Loaded
    }
    // A Partial status carries its unresolved reasons as its error text.
    if (error == null && unresolved.isNotEmpty()) error = unresolved.joinToString(" ")
    // Ignored signatures are capped at the last 1,000 in insertion order.
    val nextCache = BackingScanCache(
        records = records.values.toList(),
        ignored = ignored.takeLastSet(1_000),
        head = head,
        ranges = ranges,
        waiting = waiting.values.toList(),
        checkedAt = checkedAt
    )
    val result = SharedDevnetBacking(
        pitchId,
        nextCache.records,
        status,
        checkedAt,
        error
    )
    return BackingScanResult(nextCache, result)
}

/**
 * An unknown pitchId makes getValue throw, and a non-array reply fails the cast; both surface as
 * an error in the caller.
 */
private suspend fun scanDevnetBackingPage(
    limit: Int,
    rpc: suspend (String, JSONArray) -> Any?,
    pitchId: String,
    before: String?,
    until: String?
): JSONArray {
    val options = JSONObject().put("commitment", "finalized").put("limit", limit)
    if (before != null) options.put("before", before)
    if (until != null) options.put("until", until)
    return rpc(
        "getSignaturesForAddress",
        JSONArray().put(devnetPitchRecipients.getValue(pitchId)).put(options)
    ) as JSONArray
}

private fun scanDevnetBackingCollect(pageSize: Int, ignored: MutableSet<String>, records: MutableMap<String, ConfirmedSupport>, waiting: MutableMap<String, BackingSignature>, page: JSONArray): String? {
    require(page.length() <= pageSize)
    var oldest: String? = null
    for (index in 0 until page.length()) {
        val item = page.getJSONObject(index)
        val signature = item.getString("signature")
        // Each signature must decode to 64 bytes, or the whole page fails.
        require(SolanaSupportWire.decode58(signature).size == 64)
        val slot = item.get("slot").exactChainLong()
        require(item.optString("confirmationStatus") in listOf("confirmed", "finalized"))
        // The err key must be present; null means the transaction succeeded, and failed ones are
        // ignored.
        require(item.has("err"))
        when {
            !item.isNull("err") -> ignored.add(signature)
            !records.containsKey(signature) && signature !in ignored -> waiting[signature] = BackingSignature(signature, slot)
        }
        // Results run newest first, so the last one kept is the oldest, which bounds the next
        // range.
        oldest = signature
    }
    return oldest
}

private fun Set<String>.takeLastSet(limit: Int): Set<String> = toList().takeLast(limit).toSet()

internal fun Any.exactChainLong(): Long = exactChainLong(this)
