// Stand-in for the outside focus and metering action.
package io.flutter.view

class FocusMeteringAction
