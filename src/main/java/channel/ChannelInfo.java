package channel;

public final class ChannelInfo {
    public static int value;
}
