/*
 * Gson type token that keeps the List<SelectableName> generic type for deserialising.
 */
package com.fenreria.francisco.eargym.viewmodels.menusViewModels

import com.fenreria.francisco.eargym.utils.Utilities.Companion.SelectableName
import com.google.gson.reflect.TypeToken

class MenuSelectableTypeToken internal constructor() : TypeToken<List<SelectableName>>()
