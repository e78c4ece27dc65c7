package net.dratebex.aranea.internal.core;

import java.net.URI;
import java.util.Map;

import net.dratebex.aranea.core.AraneaNodeConfiguration;

/**
 * A configuration whose options are the entries of a map: the node name is "n", the broker
 * address "activemq", and every other option stands under its own name.
 */
public class MapBasedAraneaNodeConfiguration
    extends AraneaNodeConfiguration
{
    private final Map<String, String> fValues;

    public MapBasedAraneaNodeConfiguration( Map<String, String> values )
    {
        fValues = values;
    }

    @Override
    public String getNodeName()
    {
        return fValues.get("n");
    }

    @Override
    public URI getActiveMQAddress()
    {
        String address = fValues.get("activemq");
        if(address == null)
        {
            return null;
        }

        return URI.create(address.trim());
    }

    @Override
    public String getConfigurationValue( String parameterName )
    {
        return fValues.get(parameterName);
    }
}
