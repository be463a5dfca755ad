package com.zennorex.home_ui.pitch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nulls are written as JSON null so decodeBackingCache reads them back as null; keys must match
 * the decoder's.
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

fun decodeBackingCache(pitchId: String, value: JSONObject): BackingScanCache {
    // An unknown pitch id throws IllegalArgumentException before any field is read.
    require(pitchId in devnetPitchRecipients)
    // Cluster, asset and project id are not stored, so every decoded record is devnet SOL under
    // pitchId.
    val records = value.getJSONArray("records").objects().map { item ->
        ConfirmedSupport(
            projectId = pitchId,
            transactionSignature = item.getString("signature"),
            supporterWallet = item.getString("wallet"),
            cluster = "solana:devnet",
            assetSymbol = "SOL",
            amountAtomic = exactChainLong(item.get("lamports")),
            confirmedAtEpochMillis = exactChainLong(item.get("at"))
        )
    }
    // Every record must carry a distinct transaction signature.
    require(records.map { it.transactionSignature }.toSet().size == records.size)
    // Repeated ignored signatures collapse into the set without error, unlike duplicate record
    // signatures.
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
 * Throws JSONException if any element is not an object.
 */
private fun JSONArray.objects(): List<JSONObject> =
    (0 until length()).map(::getJSONObject)

/**
 * A missing key also yields null, since isNull treats it like JSON null.
 */
private fun JSONObject.nullableString(key: String): String? =
    if (isNull(key)) null else getString(key)
