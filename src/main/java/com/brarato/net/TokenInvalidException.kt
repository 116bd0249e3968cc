package com.brarato.net

import java.io.IOException

/**
 * 自定义token错误
 */
class TokenInvalidException : IOException(null, null)
