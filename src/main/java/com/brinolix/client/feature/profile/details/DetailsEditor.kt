package com.brinolix.client.feature.profile.details

/** Which detail the editor is changing. */
enum class DetailsEditor { NAME, PHONE }
