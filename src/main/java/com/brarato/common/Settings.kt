/*
 * Keeps a local LitePal copy of server settings in step with the server and tells Flutter when a
 * refresh has been written. refresh compares stored per-key hashes with fresh ones to pick which
 * keys to download, then writeSettingsListToSQLite hands each key to its own IO coroutine. Each
 * batch written through saveData ends in saveSQL, which lowers the shared count under a lock and
 * sends NotificationKey.SettingsRefresh once it reaches zero, so count is set before the writes
 * start. City areas and roads take a separate path through updateCityList and
 * writeCityAreaToSQLite.
 */
package com.brarato.common

import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.net.onError
import com.brarato.service.api.SettingsService
import com.brarato.service.entity.litepal.CityAreaData
import com.brarato.service.entity.litepal.CityAreaRoadData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.SettingHashData
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class Settings {

    /**
     * Only these keys have their hashes kept and can be picked for download; any other key the
     * server reports is dropped.
     */
    private val careKeys: List<String> = listOf("citylist",
            "country",
            "bank",
            "job",
            "idcardtypes",
            "potentialflatmatetype",
            "demandhousetype",
            "demandpoint",
            "orientation",
            "livingcosttypelist",
            "potentialhousemodel",
            "potentialhousestate",
            "roomtype",
            "channel",
            "config",
            "contactrelationship",
            "contags")


    fun refresh() {
        GlobalScope.launch(context = Dispatchers.IO + NetErrorHandler) {

            // If no cities or no id-card type with key 1 are stored, all stored hashes are wiped,
            // so the empty-list branch below downloads every care key.
            val isRefresCity = LitePal.findAll(CityData::class.java)
            val isRefreshIdCard = IdCardTypeData.findByKey(1)
            if (isRefresCity.isEmpty() || isRefreshIdCard == null) {
                //清空Hash表，刷新
                LitePal.deleteAll(SettingHashData::class.java)
            }
            // Read before saveHashData replaces the rows, so these are the old hashes to compare
            // against.
            val sqlHashList = LitePal.findAll(SettingHashData::class.java)


            //更新Hash
            val map = Net.jsonRetrofit.create(SettingsService::class.java).settingsHasHList()
            saveHashData(map)


            // With stored hashes, a key is picked only if it has a stored row whose value differs
            // from the server's; e.g. stored job=a, server job=b picks "job".
            val updateList = if (sqlHashList.isEmpty()) {//为空刷新全部
                careKeys
            } else {
                sqlHashList.filter { careKeys.contains(it.key) && map[it.key] != it.value }.map { it.key }
            }
            if (updateList.isNotEmpty()){
                //总数
                count = updateList.size

                //刷新数据
                val c = Net.jsonRetrofit.create(SettingsService::class.java)
                val settings = c.getSettingsList(updateList)

                writeSettingsListToSQLite(settings, updateList)
            }
        }.onError(LitePalChangeLogger)
    }

    private fun saveHashData(map: Map<String, String>){
        val hashes = map.filter { careKeys.contains(it.key) }.map {
            SettingHashData().apply {
                key = it.key
                value = it.value
            }
        }

        // Old rows go first, so the table holds only the latest care-key hashes.
        LitePal.deleteAll(SettingHashData::class.java)
        hashes.saveSQL()
    }


    /**
     * Pending write count shared by the coroutines below; read and lowered only inside
     * synchronized(this).
     */
    private var count = 0

    /**
     * 将数据写入SQLite
     */
    private fun writeSettingsListToSQLite(settings: Map<String, Any>, keys: List<String>) {
        // Each call below runs on its own coroutine, so the writes may finish in any order.
        saveCity(keys, settings)
        saveLivingCostType(keys, settings)

        settings.save(keys, "job", JobTransform)
        settings.save(keys, "bank", BankDataMapper)
        settings.save(keys, "country", CountryDataMapper)
        settings.save(keys, "idcardtypes", IdCardTypeDataMapper)
        settings.save(keys, "potentialflatmatetype", FlatmateTypeDataMapper)
        settings.save(keys, "demandhousetype", DemandHouseTypeDataMapper)
        settings.save(keys, "demandpoint", DemandPointDataMapper)
        settings.save(keys, "orientation", OrientationDataMapper)
        settings.save(keys, "roomtype", RoomTypeDataMapper)
        settings.save(keys, "potentialhousemodel", HouseModelTransform)
        settings.save(keys, "potentialhousestate", HouseStateDataMapper)
        settings.save(keys, "config", ConfigDataMapper)
        settings.save(keys, "contactrelationship", ContractRelationDataMapper)
        settings.save(keys, "contags", ContractTagDataMapper)
        // "channel" stores no rows but still passes through saveSQL, so its share of count is used
        // up.
        if (keys.contains("channel")) saveData { emptyList<SettingHashData>() }
    }

    /**
     * Returns the launched Job; writeSettingsListToSQLite does not wait for it.
     */
    private fun saveCity(keys: List<String>, settings: Map<String, Any>) = GlobalScope.launch(context = Dispatchers.IO + NetErrorHandler) {
        saveCityData(keys, settings)
    }

    private fun saveLivingCostType(keys: List<String>, settings: Map<String, Any>) {
        if (keys.contains("livingcosttypelist")) {
            // A null result from the supplier is saved as an empty list so the count is still
            // lowered.
            saveData { LivingCostTypeSupplier(settings, this)() ?: emptyList() }
        }
    }

    /**
     * 更新城市列表
     */
    internal fun updateCityList(cityList: List<Map<String, Any?>>?) {
        // Null or empty input returns before any network call.
        cityList?.let {
            if (it.isEmpty()) return
        } ?: return

        GlobalScope.launch(context = Dispatchers.IO + NetErrorHandler) {
            updateCityListData(cityList)
        }
    }


    private suspend fun updateCityListData(cityList: List<Map<String, Any?>>) {
        // Ids are taken as strings; a numeric id would make optString throw, and a missing one
        // becomes "null".
        val cityIds = cityList.map { it["id"].optString() }
        writeCityAreaToSQLite(Net.jsonRetrofit.create(SettingsService::class.java).getCityAreas(cityIds))
    }

    private fun saveSQLComplete() = NotificationKey.SettingsRefresh.notifyFlutter()

    /**
     * Replaces all stored areas and roads with the response, which maps city id to area id to an
     * area map with "name" and "distinctList".
     */
    internal fun writeCityAreaToSQLite(cityAreaResponse: Map<String, Any?>) {
        val cities = LitePal.findAll<CityData>()
        LitePal.deleteAll(CityAreaData::class.java)
        LitePal.deleteAll(CityAreaRoadData::class.java)
        cityAreaResponse.forEach {
            //cityId
            val city = cities.firstOrNull { c ->
                c.cityId == it.key
            }
            // Areas point at the local CityData row id, or 0 when no stored city has that cityId.
            val cityId = city?.id ?: 0

            //areaList
            val areaItems = it.value.cast<String, Any>()?.entries

            areaItems?.forEach { areaItem ->
                val cityAreaValue = areaItem.value.cast<String, Any>()

                val cityAreaData = CityAreaData().apply {
                    name = cityAreaValue?.get("name").optString()
                    areaId = areaItem.key
                    this.cityId = cityId
                }
                val cityAreaRoadList = mutableListOf<CityAreaRoadData>()
                //roads
                val roads = cityAreaValue?.get("distinctList").cast<String, String>()
                roads?.forEach { road ->
                    val cityAreaRoadData = CityAreaRoadData().apply {
                        roadId = road.key
                        name = road.value
                    }
                    cityAreaRoadList += cityAreaRoadData
                }

                cityAreaData.cityAreaRoadDataList = cityAreaRoadList
                // Roads are saved before their area so the area's road list refers to stored rows.
                LitePal.saveAll(cityAreaRoadList)
                cityAreaData.save()
            }
        }
    }

    /**
     * Adds a saveData batch for key only when it was picked; a missing or non-map value yields an
     * empty batch.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : LitePalSupport> Map<*, *>.save(keys: List<String>, key: String, crossinline transform: (Map.Entry<String, String>) -> T) {

        if (keys.contains(key))
            saveData {
                (this[key] as? Map<String, String>)?.entries?.map { transform(it) } ?: emptyList()
            }
    }

    /**
     * Runs task on a new IO coroutine, so the caller returns before anything is stored.
     */
    private fun <T : LitePalSupport> saveData(task: () -> List<T>) {
        GlobalScope.launch(context = Dispatchers.IO + NetErrorHandler) {
            task().saveSQL()
        }
    }

    /**
     * 可以直接存入
     */
    internal fun <T : LitePalSupport> List<T>.saveSQL() {
        LitePal.saveAll(this)
        // 计数，为零通知
        val done = synchronized(this@Settings) { --count == 0 }
        if (done) MainScope().launch { saveSQLComplete() }
    }

    /**
     * JvmName keeps this from clashing with the extension, which has the same JVM signature.
     */
    @JvmName("saveSQLOf")
    internal fun <T : LitePalSupport> saveSQL(list: List<T>) = list.saveSQL()

    @JvmName("optStringOf")
    internal fun optString(value: Any?): String = value.optString()

    @JvmName("optIntOf")
    internal fun optInt(value: Any?): Int = value.optInt()

    /**
     * Null turns into "null", while any Number throws IllegalArgumentException.
     */
    internal fun Any?.optString(): String = when (this) {
        is Number -> throw IllegalArgumentException("Number should not be cast to String")
        else -> this.toString()
    }

    /**
     * Only a Double is converted, truncating toward zero (3.9 gives 3); an Int or String gives 0.
     */
    internal fun Any?.optInt(): Int = when (this) {
        is Double -> this.toInt()
        else -> 0
    }

    // Map view of this value, or null unless every key is a K and every value a V
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified K, reified V> Any?.cast(): Map<K, V>? =
            if (this is Map<*, *> && keys.all { it is K } && values.all { it is V }) this as Map<K, V> else null
}
