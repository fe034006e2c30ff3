package com.tencent.rtmp.video;

public class VideoDecoderFactory
{
  public static final String TAG = VideoDecoderFactory.class.getSimpleName();
  private static VideoDecoderFactory INSTANCE = new VideoDecoderFactory();
  
  public static VideoDecoderFactory getInstance()
  {
    return INSTANCE;
  }
  
  private VideoDecoderFactory() {}
  
  /**
   * Type 0, 1 or 2 picks the chain, and any other value throws. If setup refuses the filter,
   * the chain is released and null is returned.
   */
  public static FilterChain createChain(int type, FilterChain.Filter filter)
  {
    FilterChain chain;
    switch (type)
    {
    case 0: 
      chain = new PreviewRenderer();
      break;
    case 1: 
      chain = new ScreenRecordFilter();
      break;
    case 2: 
      chain = new HWEncoderRawBuffInput();
      break;
    default: 
      throw new RuntimeException("No such input!");
    }
    if (!chain.setup(filter))
    {
      chain.release();
      chain = null;
    }
    return chain;
  }
}
