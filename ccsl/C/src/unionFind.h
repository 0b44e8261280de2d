#ifndef UNIONFINDH
#define UNIONFINDH

#endif
