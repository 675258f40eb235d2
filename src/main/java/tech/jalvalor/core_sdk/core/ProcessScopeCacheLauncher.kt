/*
 * A no-argument callable that, on each invoke, launches cacheAdsInBackground with the stored cache
 * size on the IO dispatcher in the process-wide lifecycle scope, then returns without waiting.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0

class ProcessScopeCacheLauncher(
    private val context: Context,
    private val cacheSize: Int
) : Function0<Unit> {

    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            context.cacheAdsInBackground(cacheSize)
        }
    }
}
