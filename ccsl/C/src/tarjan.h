#ifndef TARJANH
#define TARJANH

#endif
