package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/**
 * A contract and its person, fetched together for the renewal form.
 */
data class ContractInfoZipPersonResponse(
        val contractInfoResponse: ContractInfoResponse,
        val contractPersonResponse: ContractPersonResponse
) : Serializable
