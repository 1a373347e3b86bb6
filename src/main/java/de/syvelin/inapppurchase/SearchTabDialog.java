package de.syvelin.inapppurchase;

/**
 * Search dialog of the tablet screen. ShopActivityTab only declares a field of this type and
 * searches through its own search row, so nothing more is needed.
 */
class SearchTabDialog {
}
