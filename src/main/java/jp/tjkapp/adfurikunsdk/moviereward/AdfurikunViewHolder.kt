package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 広告Viewのサイズ（px）
 */
class AdfurikunViewHolder(var width: Int, var height: Int)
