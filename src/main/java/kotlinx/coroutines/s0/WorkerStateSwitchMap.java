/*
 * Fills a lookup table once, when the class loads, so code can branch on a scheduler worker state
 * by a fixed int.
 */
package kotlinx.coroutines.s0;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

// Maps each worker state's ordinal to its case index in switch statements.
public final class WorkerStateSwitchMap
{

  /**
   * Sized from the enum so every ordinal has a slot; a state not set below reads 0.
   */
  public static final int[] workerStateOrdinals = new int[CoroutineScheduler.WorkerState.values().length];
  
  static
  {
    // The values follow this listing order, not the ordinals, so BLOCKING yields 2 even if the
    // enum constants are reordered.
    workerStateOrdinals[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
    workerStateOrdinals[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
    workerStateOrdinals[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
    workerStateOrdinals[CoroutineScheduler.WorkerState.RETIRING.ordinal()] = 4;
    workerStateOrdinals[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
  }
}
