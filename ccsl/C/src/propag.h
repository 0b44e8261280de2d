#ifndef PROPAGH
#define PROPAGH

#endif
