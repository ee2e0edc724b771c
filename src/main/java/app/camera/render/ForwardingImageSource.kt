/*
 * An image source type with no members of its own.
 */
package app.camera.render

import imaging.ImageSource

class ForwardingImageSource : ImageSource
