package com.brarato.modules.billcenter.service.entity.response

/**
 * The billing cycle of a contract (GET billing-cycle); its fields come with the add-bills screen.
 */
class BillCycleResponse
