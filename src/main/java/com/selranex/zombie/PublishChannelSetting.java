/*
 * Holds one publish channel's application id, channel code and TapDB app id as public fields.
 */
package com.selranex.zombie;

class PublishChannelSetting {
    public String applicationId;
    public String channelCode;
    public String tapdbId;

    public PublishChannelSetting(String applicationId, String channelCode, String tapdbId) {
        this.applicationId = applicationId;
        this.channelCode = channelCode;
        this.tapdbId = tapdbId;
    }
}
