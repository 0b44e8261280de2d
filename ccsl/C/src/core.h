#ifndef COREH
#define COREH

#include "listeContrainte.h"

// Decides one step: res[k] is 1 when clock k (k < N) ticks and -1 when it does not, so that
// every constraint of in holds: EQUI c0<=>c1, NOT !c0, IMPLI c0=>c1, UNION c0<=>(c1||c2),
// INTER c0<=>(c1&&c2), MINUS c0<=>(c1&&!c2), EXCLU !(c0&&c1). Clocks are taken in number order
// and each one ticks whenever the clocks after it can still satisfy every constraint.
// core frees in.
void core(ListeC* in, int* res);

#endif
