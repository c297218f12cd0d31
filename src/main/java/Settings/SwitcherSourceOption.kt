package Settings

import networking.sources.Source

/**
 * One weather source as the accelerator settings list it. The selected source is always shown.
 */
data class SwitcherSourceOption(
    val source: Source,
    val isVisible: Boolean,
    val isDefault: Boolean,
)
