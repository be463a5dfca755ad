// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, served by no registry): the members the app
// calls. Documents live in memory for the process, by collection path; queries really filter and order them, objects are
// mapped to and from documents field by field (as Firestore maps a class with a no-argument constructor), and snapshot
// listeners hear every later write to their collection.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier
import java.util.Date
import java.util.UUID

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

/** A write that adds elements to an array field, leaving those it already holds. */
class FieldValue private constructor(internal val union: List<Any?>) {
    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any?): FieldValue = FieldValue(elements.toList())
    }
}

class FirebaseFirestore private constructor() {

    private val collections = mutableMapOf<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = mutableMapOf<String, MutableList<() -> Unit>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun read(path: String, id: String): Map<String, Any?>? = synchronized(this) { collections[path]?.get(id) }

    internal fun readAll(path: String): List<Pair<String, Map<String, Any?>>> =
        synchronized(this) { collections[path]?.map { it.key to it.value }.orEmpty() }

    internal fun write(path: String, id: String, change: (Map<String, Any?>?) -> Map<String, Any?>?) {
        val heard = synchronized(this) {
            val documents = collections.getOrPut(path) { LinkedHashMap() }
            val data = change(documents[id])
            if (data == null) documents.remove(id) else documents[id] = data
            listeners[path]?.toList().orEmpty()
        }
        heard.forEach { it() }
    }

    internal fun listen(path: String, onChange: () -> Unit): ListenerRegistration {
        synchronized(this) { listeners.getOrPut(path) { mutableListOf() }.add(onChange) }
        return ListenerRegistration { synchronized(this) { listeners[path]?.remove(onChange) } }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: String? = null,
) {
    fun whereArrayContains(field: String, value: Any): Query =
        Query(firestore, path, filters + { (it[field] as? List<*>)?.contains(toStored(value)) == true }, order)

    /**
     * A second orderBy replaces the first, and documents without the field stay in, sorted first
     * as nulls. Firestore chains a later orderBy as a tie-breaker and leaves out documents that
     * lack the ordered field.
     */
    fun orderBy(field: String): Query = Query(firestore, path, filters, field)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(snapshot())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        // The listener runs on the writing thread, after every write to this collection path, even
        // when the query's results did not change. The first call comes before this method
        // returns. Firestore delivers snapshots asynchronously, on the main thread by default, and
        // only when the results change.
        val registration = firestore.listen(path) { listener.onEvent(snapshot(), null) }
        listener.onEvent(snapshot(), null)
        return registration
    }

    private fun snapshot(): QuerySnapshot {
        val matching = firestore.readAll(path).filter { (_, data) -> filters.all { it(data) } }
        @Suppress("UNCHECKED_CAST")
        val ordered = if (order == null) matching else matching.sortedWith(compareBy { (_, data) -> data[order] as Comparable<Any>? })
        return QuerySnapshot(ordered.map { (id, data) -> DocumentSnapshot(id, data) })
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)

    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", ""))

    fun add(data: Any): Task<DocumentReference> {
        val reference = document()
        reference.set(data)
        return Tasks.forResult(reference)
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    val id: String,
) {
    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$id/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, firestore.read(path, id)))

    fun set(data: Any): Task<Void?> {
        firestore.write(path, id) { toDocument(data) }
        return Tasks.forResult(null)
    }

    /** Changes the given fields of an existing document; fails where there is none, as Firestore does. */
    fun update(fields: Map<String, Any?>): Task<Void?> {
        if (firestore.read(path, id) == null) return Tasks.forException(FirebaseFirestoreException("No document to update: $path/$id"))
        firestore.write(path, id) { old ->
            old.orEmpty() + fields.mapValues { (field, value) ->
                if (value is FieldValue) {
                    val held = old?.get(field) as? List<*> ?: emptyList<Any?>()
                    held + value.union.map(::toStored).filterNot { it in held }
                } else {
                    toStored(value)
                }
            }
        }
        return Tasks.forResult(null)
    }

    fun update(field: String, value: Any?): Task<Void?> = update(mapOf(field to value))
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {

    fun exists(): Boolean = data != null

    fun <T> toObject(valueType: Class<T>): T? = data?.let { toObject(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {

    fun <T> toObjects(valueType: Class<T>): List<T> = documents.map { it.toObject(valueType)!! }
}

private fun fieldsOf(type: Class<*>) = generateSequence(type) { it.superclass }
    .takeWhile { it != Any::class.java }
    .flatMap { it.declaredFields.asSequence() }
    .filterNot { Modifier.isStatic(it.modifiers) || Modifier.isTransient(it.modifiers) || it.isSynthetic }
    .onEach { it.isAccessible = true }

/** A value as Firestore keeps it: whole numbers as Long, objects as maps of their fields. */
private fun toStored(value: Any?): Any? = when (value) {
    null, is String, is Boolean, is Long, is Double, is Date -> value
    is Int -> value.toLong()
    is Short -> value.toLong()
    is Float -> value.toDouble()
    is Enum<*> -> value.name
    is Collection<*> -> value.map(::toStored)
    is Map<*, *> -> value.entries.associate { it.key.toString() to toStored(it.value) }
    else -> toDocument(value)
}

private fun toDocument(value: Any): Map<String, Any?> =
    if (value is Map<*, *>) toStored(value) as Map<String, Any?> else fieldsOf(value.javaClass).associate { it.name to toStored(it.get(value)) }

private fun <T> toObject(data: Map<String, Any?>, valueType: Class<T>): T {
    val instance = valueType.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    fieldsOf(valueType).filter { it.name in data }.forEach { field ->
        val value = data[field.name]
        // Only numbers are converted here; any other value is set as stored. A nested object field
        // therefore receives a Map and an enum field a String, and Field.set throws. Firestore
        // converts both back to the field's type.
        field.set(instance, when (field.type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> (value as Number?)?.toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> (value as Number?)?.toLong()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> (value as Number?)?.toDouble()
            else -> value
        })
    }
    return instance
}
