package tech.jalvalor.s5

import android.content.Context

// Where the Mintegral SDK keeps the app key it runs with is not in this tree (a device build finds
// it through Constants.mintegralClassPath), so the publisher's own key stays unknown ("") and a
// swap to or from it leaves the SDK's key as init set it.
internal fun getPublisherMintegralKey(context: Context) {
}

internal fun updateMintegralKey(context: Context, key: String) {
}

@JvmName("updateMintegralKeyOf")
internal fun Context.updateMintegralKey(key: String) = updateMintegralKey(this, key)
