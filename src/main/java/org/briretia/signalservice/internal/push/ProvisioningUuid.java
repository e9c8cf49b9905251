package org.briretia.signalservice.internal.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ProvisioningUuid
    extends GeneratedMessageLite<ProvisioningUuid, ProvisioningUuid.Builder>
    implements MessageLiteOrBuilder
{
  private static volatile Parser<ProvisioningUuid> PARSER;
  private static final ProvisioningUuid DEFAULT_INSTANCE;
  public static final int UUID_FIELD_NUMBER = 1;
  private int bitField0_;
  private String uuid_ = "";

  static
  {
    ProvisioningUuid defaultInstance = new ProvisioningUuid();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(ProvisioningUuid.class, defaultInstance);
  }

  private ProvisioningUuid()
  {
  }

  public static ProvisioningUuid getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder()
  {
    return (Builder)DEFAULT_INSTANCE.createBuilder();
  }

  public static Builder newBuilder(ProvisioningUuid prototype)
  {
    return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static ProvisioningUuid parseDelimitedFrom(InputStream input)
      throws IOException
  {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  public static ProvisioningUuid parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
  {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static ProvisioningUuid parseFrom(ByteBuffer data)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static ProvisioningUuid parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static ProvisioningUuid parseFrom(ByteString data)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static ProvisioningUuid parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static ProvisioningUuid parseFrom(CodedInputStream input)
      throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static ProvisioningUuid parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static ProvisioningUuid parseFrom(InputStream input)
      throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }

  public static ProvisioningUuid parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static ProvisioningUuid parseFrom(byte[] data)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  public static ProvisioningUuid parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  public static Parser<ProvisioningUuid> parser()
  {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void clearUuid()
  {
    this.bitField0_ &= -2;
    this.uuid_ = getDefaultInstance().getUuid();
  }

  private void setUuid(String value)
  {
    value.getClass();
    this.bitField0_ |= 1;
    this.uuid_ = value;
  }

  private void setUuidBytes(ByteString value)
  {
    this.uuid_ = value.toStringUtf8();
    this.bitField0_ |= 1;
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1)
  {
    switch (method)
    {
    case NEW_MUTABLE_INSTANCE:
      return new ProvisioningUuid();
    case NEW_BUILDER:
      return new Builder();
    case BUILD_MESSAGE_INFO:
      Object[] objects = new Object[2];
      objects[0] = "bitField0_";
      objects[1] = "uuid_";
      return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1008\0", objects);
    case GET_DEFAULT_INSTANCE:
      return DEFAULT_INSTANCE;
    case GET_PARSER:
      // Lazily create the parser with double-checked locking
      Parser<ProvisioningUuid> parser = PARSER;
      if (parser == null)
        synchronized (ProvisioningUuid.class)
        {
          parser = PARSER;
          if (parser == null)
          {
            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            PARSER = parser;
          }
        }
      return parser;
    case GET_MEMOIZED_IS_INITIALIZED:
      return Byte.valueOf((byte) 1);
    case SET_MEMOIZED_IS_INITIALIZED:
      return null;
    default:
      throw new UnsupportedOperationException();
    }
  }

  public String getUuid()
  {
    return this.uuid_;
  }

  public ByteString getUuidBytes()
  {
    return ByteString.copyFromUtf8(this.uuid_);
  }

  public boolean hasUuid()
  {
    return (0x1 & this.bitField0_) != 0;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<ProvisioningUuid, Builder>
      implements MessageLiteOrBuilder
  {
    private Builder()
    {
      super(DEFAULT_INSTANCE);
    }
  }
}
