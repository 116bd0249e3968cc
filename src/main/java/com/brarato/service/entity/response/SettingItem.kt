package com.brarato.service.entity.response

/**
 * 设置项. Only cached as a whole; nothing reads its fields.
 */
class SettingItem
