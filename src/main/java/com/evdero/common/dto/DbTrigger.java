package com.evdero.common.dto;

import com.evdero.common.enums.ObjectType;

/**
 * MCP Description: Database trigger with its definition text.
 */
public class DbTrigger extends DbDefinitionObject {

    public DbTrigger() {
        super.setObjectType(ObjectType.TRIGGER);
    }
}
