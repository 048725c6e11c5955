/*
 * Gson type token that keeps the List<SelectableSpannableName> generic type for deserialising
 * stored selections.
 */
package com.fenreria.francisco.eargym.viewmodels.menusViewModels

import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableSpannableName
import com.google.gson.reflect.TypeToken

class MenuSpannableTypeToken internal constructor() : TypeToken<List<SelectableSpannableName>>()
