/*
 * Message holding a repeated list of ItemMessage values. A default instance is registered at class
 * load, and dynamicMethod serves the runtime's requests; code 3 returns schema info that names
 * ItemMessage as the element type. The list starts as a shared empty list and is replaced on the
 * first add if it is not modifiable.
 */
package app.wire;

import java.util.List;

public final class ListMessage extends MessageBase implements MessageOrBuilder
{
    private static final ListMessage DEFAULT_INSTANCE;
    private MessageList items;
    
    public ListMessage() {
        this.items = ArrayMessageList.EMPTY;
    }
    
    @Override
    public final Object dynamicMethod(final int n, final Object o, final Object o2) {
        switch (n - 1) {
            default: {
                return null;
            }
            case 0: {
                return (byte)1;
            }
            case 5: {
                return ListMessage.DEFAULT_INSTANCE;
            }
            case 4: {
                return new ListMessageBuilder(null);
            }
            case 3: {
                return new ListMessage();
            }
            case 2: {
                return new SchemaInfo(ListMessage.DEFAULT_INSTANCE, "", new Object[] { "", ItemMessage.class });
            }
        }
    }

    public static ListMessageBuilder newBuilder() {
        return (ListMessageBuilder)ListMessage.DEFAULT_INSTANCE.createBuilder();
    }

    static {
        MessageBase.registerDefaultInstance(ListMessage.class, DEFAULT_INSTANCE = new ListMessage());
    }

    public final ItemMessage getFirstItem() {
        return (ItemMessage)this.items.get(0);
    }
    
    public final List getItemsList() {
        // Returns the stored list object itself.
        return this.items;
    }

    public static ListMessage getDefaultInstance() {
        return ListMessage.DEFAULT_INSTANCE;
    }

    public static void addItem(final ListMessage listMessage, final ItemMessage item) {
        final MessageList items = listMessage.items;
        // Appending needs a modifiable list, so an unmodifiable one is first replaced by
        // MessageBase.mutableCopy of it and the field is pointed at the result.
        if (!items.isModifiable()) {
            listMessage.items = MessageBase.mutableCopy(items);
        }
        listMessage.items.add(item);
    }
}
