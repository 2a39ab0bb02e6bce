package com.dradator.shopcore.model

import java.io.Serializable

/**
 * The video shown first in the picture gallery; serializable because the gallery's builder travels
 * in the dialog's arguments.
 */
class VideoEntity : Serializable
