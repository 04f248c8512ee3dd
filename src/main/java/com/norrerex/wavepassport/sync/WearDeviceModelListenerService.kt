/*
 * Reads the binding id and device model from each changed /wear-device-model Data Layer item. Each
 * complete pair goes to handleWearDeviceModel in a coroutine on an IO-dispatched supervisor scope.
 * Items that are incomplete produce no call.
 */
package com.norrerex.wavepassport.sync

import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Receives the watch's device model from the `/wear-device-model` Data Layer item.
 */
@AndroidEntryPoint
class WearDeviceModelListenerService : WearableListenerService() {

    @Inject lateinit var deviceReport: DeviceReport

    /**
     * The SupervisorJob keeps one failed report from cancelling the scope for later events.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDataChanged(events: DataEventBuffer) {
        events
            .filter { it.type == DataEvent.TYPE_CHANGED && it.dataItem.uri.path == "/wear-device-model" }
            .forEach { event ->
                val dataMap = DataMapItem.fromDataItem(event.dataItem).dataMap
                // An item missing either key, or holding an empty value, is skipped;
                // return@forEach leaves only this lambda, so the rest of the buffer is still
                // processed.
                val watchBindingId = dataMap.getString("watchBindingId") ?: return@forEach
                val deviceModel = dataMap.getString("wearDeviceModel") ?: return@forEach
                if (watchBindingId.isEmpty() || deviceModel.isEmpty()) return@forEach
                // The coroutine captures only these two strings, not the data event itself.
                val report = Pair(watchBindingId, deviceModel)
                Timber.i("Received wear device model: wbid=${report.first} model=${report.second}")
                scope.launch {
                    handleWearDeviceModel(report)
                }
            }
    }
}
