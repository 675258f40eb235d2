// Stand-in for the Pokkt SDK's integration types (not served): the one type the callers set.
package com.app.pokktsdk.enums;

public enum PokktIntegrationType { INTEGRATION_TYPE_ALL }
