/*
 * Answers Flutter requests on a method channel by reading lookup tables from the LitePal database
 * and returning each one as a string-to-string map. onMethodCall sends the "get_settings" method
 * to getSettings. getSettings picks the entity class from the table name and hands a row converter
 * to findAll, which loads the rows and builds the map. An unknown table name or an empty table
 * reaches Dart as a null success rather than as an error.
 */
package faraday.bridge

import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.ContractRelationData
import com.brarato.service.entity.litepal.ContractTagData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.entity.litepal.OrientationData
import com.brarato.service.entity.litepal.RoomTypeData

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.litepal.LitePal

class DataChannel: MethodChannel.MethodCallHandler {

    /**
     * Must run before Dart invokes "flutter_reborn/data", or those calls find no handler on this
     * side.
     */
    fun register(messenger: BinaryMessenger) {
        val channel = MethodChannel(messenger, "flutter_reborn/data")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "get_settings" -> {
                // The argument is the table name as a String; the !! makes a null argument throw
                // here instead of reaching getSettings.
                val arguments = call.arguments<String>()
                return getSettings(arguments!!, result)
            }
            else -> result.notImplemented()
        }
    }


    /**
     * Most tables turn the numeric key into text, so key 3 with name "North" gives "3" to "North";
     * config instead pairs name with value.
     */
    private fun getSettings(name: String, result: MethodChannel.Result) {
        return when (name) {
            "orientation" -> result.success(findAll<OrientationData> { it.key.toString() to it.name })
            "config" -> result.success(findAll<ConfigData> { it.name to it.value })
            "potentialhousemodel" -> result.success(findAll<HouseModelData> { it.key.toString() to it.name })
            "potentialhousestate" -> result.success(findAll<HouseStateData> { it.key.toString() to it.name })
            "roomtype" -> result.success(findAll<RoomTypeData> { it.key.toString() to it.name })
            "job" -> result.success(findAll<JobData> { it.key.toString() to it.name })
            "bank" -> result.success(findAll<BankData> { it.key.toString() to it.name })
            "contactrelationship" -> result.success(findAll<ContractRelationData> { it.key.toString() to it.name })
            "contags" -> result.success(findAll<ContractTagData> { it.key.toString() to it.name })
            "country" -> result.success(findAll<CountryData> { it.key.toString() to it.name })
            "potentialflatmatetype" -> result.success(findAll<FlatmateTypeData> { it.key.toString() to it.name })
            "demandhousetype" -> result.success(findAll<DemandHouseTypeData> { it.key.toString() to it.name })
            "idcardtypes" -> result.success(findAll<IdCardTypeData> { it.key.toString() to it.name })
            "demandpoint" -> result.success(findAll<DemandPointData> { it.key.toString() to it.name })
            else -> result.success(null)
        }
    }

    /**
     * reified T lets T::class.java name the concrete entity to query. An empty table yields null,
     * not an empty map, and if two rows give the same key, toMap keeps the later row's value.
     */
    inline fun <reified T> findAll(convert: (T) -> Pair<String, String>): Map<String, String>? {
        val models = LitePal.findAll(T::class.java)
        if (models.isEmpty()) return null
        return models.map(convert).toMap()
    }
}
