package com.tencent.imcore;

/**
 * Callback of an operation on several users at once (sending one message to many users).
 */
public abstract class IBatchOprCallback extends CoreCallback {
  public abstract void done(BatchOprDetailInfo info);

  public abstract void fail(int code, String desc, BatchOprDetailInfo info);

  /** How many users the operation reached and, for each one it failed for, why. */
  public static class BatchOprDetailInfo {
    private final int succCount;
    private final ErrInfoVec errs;

    public BatchOprDetailInfo(int succCount, ErrInfoVec errs) {
      this.succCount = succCount;
      this.errs = errs;
    }

    public int getSuccCount() {
      return succCount;
    }

    public int getFailCount() {
      return (int) errs.size();
    }

    public ErrInfoVec getErrs() {
      return errs;
    }

    /** The failure for one user: identifier, code, desc. */
    public static class ErrInfo extends CoreObject {
      public ErrInfo() {
        super();
      }

      protected ErrInfo(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
      }
    }
  }
}
